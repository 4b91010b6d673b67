/*
 * Builds a Swing panel that edits one chart series. A header holds a row of series-type toggles
 * and a remove button, and below it sits a type-specific SeriesBlock chosen from the settings
 * subclass. Switching type serializes the current block's settings to JSON and rebuilds settings
 * of the new type from them. Subclasses can then add fields, after which the old block is disposed
 * and the new one installed. Block edits, type switches and removal are all reported through
 * onChange, and the owner must call dispose to release whichever block is current.
 */
package com.intellij.bigdatatools.visualization.charts.settings.series

import com.intellij.bigdatatools.visualization.charts.settings.data.AreaRangeSeriesSettings
import com.intellij.bigdatatools.visualization.charts.settings.data.AreaSeriesSettings
import com.intellij.bigdatatools.visualization.charts.settings.data.BarSeriesSettings
import com.intellij.bigdatatools.visualization.charts.settings.data.BubbleSeriesSettings
import com.intellij.bigdatatools.visualization.charts.settings.data.HistogramSeriesSettings
import com.intellij.bigdatatools.visualization.charts.settings.data.LineSeriesSettings
import com.intellij.bigdatatools.visualization.charts.settings.data.PieSeriesSettings
import com.intellij.bigdatatools.visualization.charts.settings.data.ScatterSeriesSettings
import com.intellij.bigdatatools.visualization.charts.settings.data.SeriesSettings
import com.intellij.bigdatatools.visualization.charts.settings.data.StockSeriesSettings
import com.intellij.bigdatatools.visualization.charts.settings.data.type.AreaRangeSeriesType
import com.intellij.bigdatatools.visualization.charts.settings.data.type.AreaSeriesType
import com.intellij.bigdatatools.visualization.charts.settings.data.type.BarSeriesType
import com.intellij.bigdatatools.visualization.charts.settings.data.type.BubbleSeriesType
import com.intellij.bigdatatools.visualization.charts.settings.data.type.HistogramSeriesType
import com.intellij.bigdatatools.visualization.charts.settings.data.type.LineSeriesType
import com.intellij.bigdatatools.visualization.charts.settings.data.type.PieSeriesType
import com.intellij.bigdatatools.visualization.charts.settings.data.type.ScatterSeriesType
import com.intellij.bigdatatools.visualization.charts.settings.data.type.SeriesType
import com.intellij.bigdatatools.visualization.charts.settings.data.type.StockSeriesType
import com.intellij.bigdatatools.visualization.charts.utils.ChartMessagesBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.DumbAwareToggleAction
import com.intellij.openapi.util.Disposer
import com.intellij.ui.IdeBorderFactory
import com.intellij.ui.SideBorder
import com.intellij.ui.layout.migLayout.createLayoutConstraints
import com.intellij.ui.layout.migLayout.patched.MigLayout
import com.intellij.util.ui.JBUI
import com.jetbrains.bigdatatools.common.data.dataframe.DataFrame
import net.miginfocom.layout.ConstraintParser
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel

open class BaseSeriesPanel(private val dataFrame: DataFrame, settings: SeriesSettings) : JPanel(BorderLayout()) {
  /**
   * Fired for edits inside the block, after every type switch and after a removal, where it runs
   * right after onRemove.
   */
  var onChange: (() -> Unit)? = null
  var onRemove: (() -> Unit)? = null

  private val panel = JPanel(BorderLayout())

  /**
   * Replaced wholesale on each type switch, so anything reading settings or the type must go
   * through this field rather than keep an old block.
   */
  private var block: SeriesBlock

  init {
    border = IdeBorderFactory.createBorder(15)
    panel.border = IdeBorderFactory.createEmptyBorder(JBUI.insets(10))

    // The header is built before block is assigned; its toggle actions only read block later, when
    // the toolbar updates or an action is invoked.
    add(createHeader(), BorderLayout.PAGE_START)
    add(panel, BorderLayout.CENTER)

    block = createBlock(settings)
    panel.add(block.component, BorderLayout.CENTER)
    block.onChange = { settingsChanged() }
  }

  /**
   * Picks the editor panel by the runtime class of the settings; any subclass not listed throws
   * NotImplementedError.
   */
  private fun createBlock(settings: SeriesSettings): SeriesBlock {
    return when(settings) {
      is LineSeriesSettings -> LineSeriesPanel(dataFrame, settings)
      is BarSeriesSettings -> BarSeriesPanel(dataFrame, settings)
      is AreaRangeSeriesSettings -> AreaRangeSeriesPanel(dataFrame, settings)
      is PieSeriesSettings -> PieSeriesPanel(dataFrame, settings)
      is ScatterSeriesSettings -> ScatterSeriesPanel(dataFrame, settings)
      is StockSeriesSettings -> StockSeriesPanel(dataFrame, settings)
      is BubbleSeriesSettings -> BubbleSeriesPanel(dataFrame, settings)
      is AreaSeriesSettings -> AreaSeriesPanel(dataFrame, settings)
      is HistogramSeriesSettings -> HistogramSeriesPanel(dataFrame, settings)
      else -> throw NotImplementedError("Unsupported setting type")
    }
  }

  fun dispose() {
    Disposer.dispose(block)
  }

  private fun settingsChanged() {
    onChange?.invoke()
  }

  private fun createRemoveButton(): JComponent {
    val action = object : DumbAwareAction(
      ChartMessagesBundle.message("series.action.remove"),
      null,
      AllIcons.Actions.Close
    ) {
      // onRemove runs first so the owner can drop this series before listeners react to the
      // change.
      override fun actionPerformed(e: AnActionEvent) {
        onRemove?.invoke()
        onChange?.invoke()
      }
    }
    // Built as a standalone button rather than a toolbar entry, with the default toolbar button
    // size.
    return ActionButton(action, null, "", ActionToolbar.DEFAULT_MINIMUM_BUTTON_SIZE)
  }

  private fun createActionToolBar(): ActionToolbar {
    val actionGroup = DefaultActionGroup()
    // null entries become separators
    val allTypes = arrayOf<SeriesType?>(
      BarSeriesType.instance,
      PieSeriesType.instance,
      AreaSeriesType.instance,
      LineSeriesType.instance,
      ScatterSeriesType.instance,
      null,
      BubbleSeriesType.instance,
      StockSeriesType.instance,
      AreaRangeSeriesType.instance,
      HistogramSeriesType.instance,
    )
    for (type in allTypes) {
      if (type != null) {
        val action = object : DumbAwareToggleAction(
          type.name,
          null,
          type.icon
        ) {
          override fun isSelected(e: AnActionEvent): Boolean {
            // A toggle shows as selected only when its type equals the current block's type, so
            // exactly the active type is highlighted.
            return type == block.type
          }

          // Selection state is computed on the background update thread.
          override fun getActionUpdateThread() = ActionUpdateThread.BGT

          override fun setSelected(e: AnActionEvent, state: Boolean) {
            // Round-tripping through JSON carries over fields the two types share. For example,
            // going from line to bar builds bar settings from the line settings' JSON under the
            // bar type's id.
            val settings = SeriesSettings.fromType(type.id, block.seriesSettings.toJson())!!
            populateUniqueSettings(settings)
            // The new block is created before the old one is disposed, so a failure in createBlock
            // leaves the old block in place.
            val newBlock = createBlock(settings)
            Disposer.dispose(block)
            // The body holds only the block component, so clearing it removes just the old editor.
            panel.removeAll()
            block = newBlock
            panel.add(block.component, BorderLayout.CENTER)
            block.onChange = { settingsChanged() }
            settingsChanged()
            revalidate()
            repaint()
            // Runs after the new component is laid out so its fields are checked against the
            // settings it was built from.
            revalidateFields()
          }
        }
        actionGroup.add(action)
      } else {
        actionGroup.add(Separator())
      }
    }
    return ActionManager.getInstance().createActionToolbar("BDTChartSeries", actionGroup, true)
  }

  /**
   * Hook for subclasses to fill type-specific fields into freshly converted settings; it runs
   * before the new block is built from them.
   */
  protected open fun populateUniqueSettings(seriesSettings: SeriesSettings) {
  }

  private fun createHeader(): JPanel {
    val layout = createLayoutConstraints(0, 0)
      .noVisualPadding()
      .fill()

    // The first column grows to take spare width for the toolbar, while the second stays at its
    // preferred size, keeping the remove button at the right edge.
    val columns = ConstraintParser.parseColumnConstraints("[grow][pref!]")
    val header = JPanel(MigLayout(layout, columns))
    header.border = IdeBorderFactory.createBorder(SideBorder.BOTTOM)

    val toolbar = createActionToolBar()
    // Actions resolve their data context from the header.
    toolbar.targetComponent = header
    header.add(toolbar.component)
    header.add(createRemoveButton())
    return header
  }

  /**
   * Always reads from the current block, so it reflects the latest type switch.
   */
  val seriesSettings: SeriesSettings
    get() {
      return block.seriesSettings
    }

  fun revalidateFields() {
    block.revalidateFields()
  }
}
