package com.intellij.bigdatatools.visualization.inlays

import com.google.gson.JsonObject
import com.intellij.bigdatatools.visualization.charts.settings.adapters.ChartSettingsZeppelinAdapter
import com.intellij.bigdatatools.visualization.dataframe.DataFrameCSVAdapter
import com.intellij.bigdatatools.visualization.inlays.components.NotebookInlayTabs
import com.intellij.bigdatatools.visualization.inlays.components.NotebookInlayToolbar
import com.intellij.bigdatatools.visualization.inlays.pages.InlayChartPage
import com.intellij.bigdatatools.visualization.inlays.pages.InlayHtmlPage
import com.intellij.bigdatatools.visualization.inlays.pages.InlayPage
import com.intellij.bigdatatools.visualization.inlays.pages.InlayTablePage
import com.intellij.bigdatatools.visualization.inlays.pages.InlayTextPage
import com.intellij.bigdatatools.visualization.inlays.style.InlaysConfig
import com.intellij.bigdatatools.visualization.inlays.utils.NotebookInlayUtils
import com.intellij.bigdatatools.visualization.utils.VisMessagesBundle
import com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinCell
import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.util.Disposer
import java.awt.BorderLayout
import javax.swing.BorderFactory

/**
 * The output of a cell, shown below it: a toolbar with the run's progress (or a link that runs the cell when it has
 * no output), the pages of its result ([NotebookInlayTabs]) and a gutter strip that collapses them. A table result
 * gets a table page and a chart page; which of them is shown and the chart's settings are kept in the cell's
 * "graph" config ([ChartSettingsZeppelinAdapter]), and [onSettingsSaved] is told when they changed.
 */
class NotebookInlayComponent(val cell: ZeppelinCell, val editor: EditorImpl) : InlayComponent(), Disposable {
  private val project = editor.project!!
  val toolbar = NotebookInlayToolbar(project)
  internal val tabs = NotebookInlayTabs(project)
  private val gutter = NotebookInlayComponentGutter(editor)
  private val messages = mutableListOf<InlayInterpreterResultMessage>()
  private var running = false

  var onSettingsSaved: (() -> Unit)? = null

  var selected: Boolean = false
    set(value) {
      field = value
      updateSelectionHighlighter(false)
    }

  var collapsed: Boolean = false
    set(value) {
      field = value
      tabs.isVisible = !value
      gutter.collapsed = value
      if (value) toolbar.setDescription(tabs.getCollapsedDescription()) else toolbar.removeDescription()
      NotebookInlaySettingsZeppelinAdapter.save(NotebookInlaySettings(null, value), cell)
      revalidate()
    }

  init {
    Disposer.register(this, tabs)
    tabs.clearAction = { NotebookInlayUtils.performCellAction(editor, cell, "ZeppelinClearCellOutputAction") }
    tabs.onChange = { saveGraphSettings() }
    gutter.onCollapseExpand = { collapsed = !collapsed }
    add(toolbar, BorderLayout.NORTH)
    add(tabs, BorderLayout.CENTER)
    add(gutter, BorderLayout.WEST)
    showNoOutput()
  }

  val pages: List<InlayPage>
    get() = tabs.getPages()

  fun onProgress(percentage: Int) {
    running = true
    toolbar.onProgress(percentage)
  }

  /** Output pushed while the cell runs: [data] replaces (with [update]) or extends the result message [index]. */
  fun updateOutput(index: Int, type: InlayInterpreterResultType, data: String, update: Boolean) {
    while (messages.size <= index) messages.add(InlayInterpreterResultMessage(InlayInterpreterResultType.TEXT, ""))
    messages[index] = InlayInterpreterResultMessage(type, if (update) data else messages[index].data + data)
    showPages(InlayOutputCode.INCOMPLETE)
  }

  /** The result of the cell's last run, once it ended; null (or no messages) when it has none. */
  fun setOutput(result: InlayInterpreterResult?) {
    if (running) {
      running = false
      toolbar.hideProgress()
    }
    messages.clear()
    result?.msgs?.let { messages.addAll(it) }
    if (messages.isEmpty()) showNoOutput() else showPages(result!!.code)
  }

  private fun showNoOutput() {
    tabs.clear()
    toolbar.setDefaultState { NotebookInlayUtils.performCellAction(editor, cell, "ZeppelinRunCellAction") }
    revalidate()
    repaint()
  }

  private fun showPages(code: InlayOutputCode) {
    val graph = ChartSettingsZeppelinAdapter.getZeppelinChartSettings(cell.getMetadata("results") as? JsonObject)
    val pages = messages.withIndex().flatMap { (index, message) -> createPages(message, code, graph).onEach { it.indexInResults = index } }
    tabs.setPages(pages)
    if (graph?.get("mode")?.asString.let { it != null && it != "table" }) tabs.setCurrentPage(VisMessagesBundle.message("page.title.chart"))
    // A description takes the place of the Run link; removing it leaves neither.
    toolbar.setDescription(null)
    toolbar.removeDescription()
    revalidate()
    repaint()
  }

  private fun createPages(message: InlayInterpreterResultMessage, code: InlayOutputCode, graph: JsonObject?): List<InlayPage> =
    when (message.type) {
      InlayInterpreterResultType.TABLE -> {
        val dataFrame = DataFrameCSVAdapter.fromCsvString(message.data, '\t')
        listOf(InlayTablePage(dataFrame, this), InlayChartPage(dataFrame, ChartSettingsZeppelinAdapter.fromJson(graph)))
      }
      InlayInterpreterResultType.HTML, InlayInterpreterResultType.ANGULAR, InlayInterpreterResultType.SVG ->
        listOf(InlayHtmlPage(project, message.data))
      InlayInterpreterResultType.IMG -> listOf(InlayHtmlPage(project, "<img src=\"data:image/png;base64,${message.data.trim()}\"/>"))
      else -> listOf(InlayTextPage(project, message.data, code == InlayOutputCode.ERROR))
    }

  /** Keeps which page is shown and the chart's settings in the cell's graph config: "table", or the chart's mode. */
  private fun saveGraphSettings() {
    val chartSettings = tabs.getChartSetting() ?: return
    val results = (cell.getMetadata("results") as? JsonObject)?.deepCopy() ?: JsonObject()
    val result = results.getAsJsonObject("0") ?: JsonObject().also { results.add("0", it) }
    val graph = result.getAsJsonObject("graph") ?: JsonObject().also { result.add("graph", it) }
    if (tabs.getCurrentPage() == VisMessagesBundle.message("page.title.chart")) {
      if (!ChartSettingsZeppelinAdapter.toJson(graph, chartSettings)) return
    }
    else graph.addProperty("mode", "table")
    if (results == cell.getMetadata("results")) return
    cell.note.performModification { cell.setMetadata("results", results) }
    onSettingsSaved?.invoke()
  }

  /** Marks the output of the cell under the caret; [force] repaints it even if nothing changed. */
  fun updateSelectionHighlighter(force: Boolean) {
    val marked = selected && InlaysConfig.getInstance().highlightSelectedCell
    border = if (marked) BorderFactory.createMatteBorder(0, 3, 0, 0, SELECTED_CELL_COLOR) else BorderFactory.createEmptyBorder(0, 3, 0, 0)
    if (force) repaint()
  }

  override fun dispose() {}
}
