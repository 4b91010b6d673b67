/*
 * Provides a file editor that wraps a BdiTable, and a builder for a panel that shows a data frame
 * as a sortable, searchable table with row numbers, a toolbar and an optional chart.
 * createMainPanel takes the frame from the file's user data or parses the file text as CSV. It
 * adds a popup menu and the DDL and chart actions, and rebuilds the table models when the
 * document's whole text is replaced after the file charset changes. openChart either reorients an
 * existing table/chart splitter or builds a chart and splits the centre area. The disposable given
 * to createMainPanel owns the document listener and every chart page created later.
 */
package com.jetbrains.bigdatatools.common.table.editor

import com.intellij.bigdatatools.visualization.charts.analyser.SeriesSuggester
import com.intellij.bigdatatools.visualization.charts.core.ChartPage
import com.intellij.bigdatatools.visualization.charts.core.axes.settings.AxesSettings
import com.intellij.bigdatatools.visualization.charts.core.settings.ChartSettings
import com.intellij.bigdatatools.visualization.dataframe.DataFrameCSVAdapter
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.SplitButtonAction
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorLocation
import com.intellij.openapi.fileEditor.FileEditorState
import com.intellij.openapi.fileEditor.impl.FileDocumentManagerImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Splitter
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.OnePixelSplitter
import com.intellij.ui.PopupHandler
import com.intellij.util.ui.components.BorderLayoutPanel
import com.jetbrains.bigdatatools.common.data.dataframe.DataFrame
import com.jetbrains.bigdatatools.common.data.dataframe.DataFrameKeys
import com.jetbrains.bigdatatools.common.rfs.icons.RfsIcons
import com.jetbrains.bigdatatools.common.rfs.localcache.MetaInfo
import com.jetbrains.bigdatatools.common.rfs.localcache.RfsDownloadedStorageManager
import com.jetbrains.bigdatatools.rfs.util.RfsFileUtil
import com.jetbrains.bigdatatools.common.table.BdiTable
import com.jetbrains.bigdatatools.common.table.MaterialTableUtils
import com.jetbrains.bigdatatools.common.table.OldBdiTable
import com.jetbrains.bigdatatools.common.table.models.DataFrameColumnModel
import com.jetbrains.bigdatatools.common.table.models.DataFrameTableModel
import com.jetbrains.bigdatatools.common.table.search.SearchAwareMaterialTable
import com.jetbrains.bigdatatools.common.ui.ParquetDDLDialog
import com.jetbrains.bigdatatools.common.ui.SimpleDumbAwareAction
import com.jetbrains.bigdatatools.common.ui.getCenterComponent
import com.jetbrains.bigdatatools.common.ui.setCenterComponent
import com.jetbrains.bigdatatools.common.util.BdIdeRegistryUtil
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.common.util.ToolbarUtils
import com.jetbrains.bigdatatools.table.MaterialJBScrollPane
import icons.ChartsIcons
import java.awt.BorderLayout
import java.awt.Component
import java.awt.Point
import java.beans.PropertyChangeListener
import javax.swing.BorderFactory
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JScrollPane

/**
 * FileEditor whose UI is the BdiTable's own component. It always reports itself unmodified and
 * ignores state and property listeners.
 */
class BdiTableEditor(private val virtualFile: VirtualFile, private val table: BdiTable) : UserDataHolderBase(), FileEditor,
                                                                                          ParentAwareFileEditor {
  /**
   * Looked up once at construction. It is null when the platform gives the file no document.
   */
  val document: Document? = FileDocumentManager.getInstance().getDocument(virtualFile)

  init {
    // As a child of this editor, the table's disposable is disposed along with the editor, even
    // though dispose() here does nothing itself.
    Disposer.register(this, table.disposable)
  }

  //Should be removed when table editor won't contain old tables
  @Deprecated("Should be removed after we fully move to new tables from DataGrip")
  val isOldTable: Boolean
    get() = table is OldBdiTable

  override fun getComponent(): JComponent = table.component

  override fun getPreferredFocusedComponent(): JComponent = table.preferredFocusedComponent

  override fun getName(): String = virtualFile.nameWithoutExtension

  override fun isModified(): Boolean = false

  /**
   * Validity follows the file, so once the VirtualFile becomes invalid the editor does too.
   */
  override fun isValid(): Boolean = virtualFile.isValid

  override fun setState(state: FileEditorState) = Unit

  /**
   * A new location object wrapping this editor is created on every call.
   */
  override fun getCurrentLocation(): FileEditorLocation = BdiTableEditorLocation(this)

  /**
   * Listeners are neither stored nor notified; nothing in this class fires property changes.
   */
  override fun addPropertyChangeListener(listener: PropertyChangeListener) = Unit


  override fun removePropertyChangeListener(listener: PropertyChangeListener) = Unit

  override fun dispose() = Unit

  override fun getFile(): VirtualFile = virtualFile

  override fun onComponentAdded() {

  }
}

/**
 * Returns a BorderLayout panel with the toolbar on top and the scrolled table in the centre;
 * openChart later replaces that centre with a splitter.
 */
fun createMainPanel(project: Project, virtualFile: VirtualFile, disposable: Disposable): JPanel {
  val mainPanel = BorderLayoutPanel()
  // A DataFrame already attached to the file under DATA_FRAME takes priority. Otherwise the file
  // content is read as text and parsed as CSV with strict = false.
  val dataFrame: DataFrame = virtualFile.getUserData(DataFrameKeys.DATA_FRAME) ?: RfsFileUtil.loadContentAsStringTypeUnaware(virtualFile).toString().let {
    DataFrameCSVAdapter.fromCsvString(it, strict = false)
  }
  val tableModel = DataFrameTableModel(dataFrame)
  val columnModel = DataFrameColumnModel(dataFrame)
  val table = SearchAwareMaterialTable(tableModel, columnModel)
  // Renderers and sorters are installed after both models exist; the document listener repeats
  // these calls after it swaps the models.
  MaterialTableUtils.setupRenderers(table)
  MaterialTableUtils.setupSorters(table)

  table.addMouseListener(object : PopupHandler() {
    // The cell under the pointer is selected only when the table has no full selection or exactly
    // one cell is selected. So with rows 2-4 of column 1 selected, the right-click keeps all three
    // rows, and the popup acts on them.
    override fun invokePopup(comp: Component, x: Int, y: Int) {
      val point = Point(x, y)

      val sRow = table.rowAtPoint(point)
      val sColumn = table.columnAtPoint(point)
      // rowAtPoint and columnAtPoint return -1 outside the cells, so a click on empty space below
      // the rows changes no selection.
      if (sRow != -1 && sColumn != -1
          && table.rowCount > 0 && table.columnCount > 0 && (table.selectedRow == -1 || table.selectedColumn == -1 || (table.selectedRows.size == 1 && table.selectedColumns.size == 1))
      ) {
        table.setRowSelectionInterval(sRow, sRow)
        table.setColumnSelectionInterval(sColumn, sColumn)
      }
      // The group is resolved again for each popup, and the menu is shown only when it is not
      // EMPTY_GROUP.
      val actions = createPopupActions()
      if (actions != ActionGroup.EMPTY_GROUP)
        ActionManager.getInstance().createActionPopupMenu("EditorPopup", actions).component.show(comp, x, y)
    }
  })

  val scrollPane = MaterialJBScrollPane(table)
  (scrollPane.getCorner(JScrollPane.UPPER_LEFT_CORNER) as? JComponent)?.background = table.background
  val rowHeader = RowHeader(table)
  // The row-number model is sized to the row count at this moment; the listener builds a new one
  // after a reload.
  rowHeader.model = RowNumberHeaderModel(table.rowCount)
  rowHeader.emptyText.text = ""
  scrollPane.setRowHeaderView(rowHeader)

  // Widths are fitted after both components have their models, so they fit the loaded data.
  MaterialTableUtils.fitColumnsWidth(rowHeader)
  MaterialTableUtils.fitColumnsWidth(table)

  table.border = BorderFactory.createEmptyBorder()
  table.tableHeader.border = BorderFactory.createEmptyBorder()

  scrollPane.border = BorderFactory.createEmptyBorder()
  mainPanel.addToCenter(scrollPane)

  val actionGroup = DefaultActionGroup()
  val toolbar = ToolbarUtils.createActionToolbar(mainPanel, "BdiTableEditor", actionGroup, true)
  // NOWRAP keeps all toolbar buttons on one line.
  toolbar.layoutPolicy = ActionToolbar.NOWRAP_LAYOUT_POLICY
  mainPanel.addToTop(toolbar.component)

  // The DDL button is added only if metadata exists when the panel is built; each click looks the
  // metadata up again instead of reusing this result.
  if (getFileMetadata(virtualFile) != null) {
    actionGroup.add(SimpleDumbAwareAction("", RfsIcons.TABLE_DDL) {
      ParquetDDLDialog(project, virtualFile.nameWithoutExtension, getFileMetadata(virtualFile)).show()
    })
  }

  // Chart actions appear only when internal features are available. Both entries open the same
  // chart and differ only in the orientation flag they pass to openChart.
  if (BdIdeRegistryUtil.isInternalFeaturesAvailable()) {
    val splitGroup = DefaultActionGroup(MessagesBundle.message("table.chart.group.name"), null, ChartsIcons.ChartArea)
    splitGroup.isPopup = true
    splitGroup.add(SimpleDumbAwareAction(MessagesBundle.message("table.chart.add.horizontal"), ChartsIcons.ChartArea) {
      openChart(mainPanel, dataFrame, true, disposable)
    })

    splitGroup.add(SimpleDumbAwareAction(MessagesBundle.message("table.chart.add.vertical"), ChartsIcons.ChartArea) {
      openChart(mainPanel, dataFrame, false, disposable)
    })
    actionGroup.add(SplitButtonAction(splitGroup))
  }


  val document = FileDocumentManager.getInstance().getDocument(virtualFile)
  document?.putUserData(FileDocumentManagerImpl.NOT_RELOADABLE_DOCUMENT_KEY, true)
  // Holds the charset last used for parsing. For example, if the file was parsed as UTF-8 and a
  // whole-text replacement arrives while its charset is ISO-8859-1, the file is parsed again; if
  // it is still UTF-8, nothing happens.
  var encoding = virtualFile.charset
  // Registered with the disposable, so the listener is removed when that disposable is disposed.
  document?.addDocumentListener(object : DocumentListener {
    override fun beforeDocumentChange(event: DocumentEvent) {}

    override fun bulkUpdateStarting(document: Document) {}
    override fun bulkUpdateFinished(document: Document) {}
    override fun documentChanged(event: DocumentEvent) {
      if (event.isWholeTextReplaced && encoding != virtualFile.charset) {
        encoding = virtualFile.charset
        // The new frame is parsed from the file content, not from the document text or the
        // DATA_FRAME user data.
        val newDataFrame = RfsFileUtil.loadContentAsStringTypeUnaware(virtualFile).toString().let {
          DataFrameCSVAdapter.fromCsvString(it, strict = false)
        }
        // Only the table is switched; an open chart and the chart actions keep the frame read when
        // the panel was built.
        table.model = DataFrameTableModel(newDataFrame)
        table.columnModel = DataFrameColumnModel(newDataFrame)
        // The sorter, renderers and row numbers were made for the old model.
        MaterialTableUtils.setupRenderers(table)
        MaterialTableUtils.setupSorters(table)
        rowHeader.model = RowNumberHeaderModel(table.rowCount)
      }
    }
  }, disposable)

  return mainPanel
}

/**
 * The flag is passed straight to Splitter orientation: true puts the table above the chart and
 * false puts them side by side. The chart's own splitter always takes the opposite orientation.
 */
private fun openChart(
  mainPanel: JPanel,
  dataFrame: DataFrame,
  chartSettingsVertical: Boolean,
  disposable: Disposable
) {

  // A splitter in the centre means a chart already exists. Only the orientations are set: the
  // outer splitter to the flag, and the chart's inner splitter, found at CENTER of the chart
  // panel's BorderLayout, to its inverse. No second chart is created.
  val splitter = mainPanel.getCenterComponent() as? OnePixelSplitter
  if (splitter != null) {
    splitter.orientation = chartSettingsVertical
    (((splitter.secondComponent as? JPanel)?.layout as? BorderLayout)?.getLayoutComponent(BorderLayout.CENTER) as? Splitter)?.let { it.orientation = !chartSettingsVertical }
    return
  }

  // Otherwise the centre holds the table scroll pane, which becomes the splitter's first
  // component.
  val tableComponent = mainPanel.getCenterComponent() as? JComponent ?: return
  val preparedSuggestions = SeriesSuggester.getSuggestions(dataFrame)
  // Only the first suggested series is used; with no suggestions, the chart starts with an empty
  // series list.
  val chartSettings = ChartSettings(AxesSettings(), if (preparedSuggestions.isNotEmpty()) listOf(preparedSuggestions.first()) else emptyList())

  val chartPage = ChartPage(chartSettings).also {
    it.chart.redispatchWheelIfNotFocused = false
    it.assignDataFrame(dataFrame)
  }

  val chartComponent = chartPage.component
  // The chart page is disposed together with the panel's disposable.
  Disposer.register(disposable, chartPage)
  chartComponent.orientation = !chartSettingsVertical
  val actionGroup = DefaultActionGroup(chartPage.createActions())
  val chartToolbar = ToolbarUtils.createActionToolbar(mainPanel, "BdiTableEditor", actionGroup, false)
  val chartPanel = JPanel(BorderLayout()).apply {
    add(chartComponent, BorderLayout.CENTER)
    // The chart's toolbar sits at LINE_END, the trailing edge of the chart panel.
    add(chartToolbar.component, BorderLayout.LINE_END)
  }

  val newSplitter = OnePixelSplitter(chartSettingsVertical).also {
    it.firstComponent = tableComponent
    it.secondComponent = chartPanel
  }
  mainPanel.setCenterComponent(newSplitter)
}

/**
 * Resolves the popup group by its registered action id on each call.
 */
private fun createPopupActions(): ActionGroup {
  return ActionManager.getInstance().getAction("BdIde.TableEditor.PopupActionGroup") as ActionGroup
}

/**
 * Asks the application-level RfsDownloadedStorageManager service for stored metadata about the
 * file; null means none was found, and then the DDL button is not added.
 */
fun getFileMetadata(virtualFile: VirtualFile): MetaInfo? {
  return service<RfsDownloadedStorageManager>().findRelevantMetadata(virtualFile)
}
