/*
 * Builds a Swing editor for a chart's series: a header listing the data frame's columns, a
 * scrollable vertical stack of per-series editors ending in an "add new" link, and a bottom strip
 * holding two merge-axes checkboxes. init must be called after construction to load the given
 * ChartSettings and add one editor per stored series. Checkbox clicks, editor edits and removals
 * all go through settingsChanged, which shows or hides the bottom strip and then fires onChange.
 * getSettings rebuilds a fresh ChartSettings from the checkboxes and whichever editors currently
 * sit in the stack.
 */
package com.intellij.bigdatatools.visualization.charts.settings

import com.intellij.bigdatatools.visualization.charts.core.axes.settings.AxesSettings
import com.intellij.bigdatatools.visualization.charts.core.settings.ChartSettings
import com.intellij.bigdatatools.visualization.charts.settings.data.BarSeriesSettings
import com.intellij.bigdatatools.visualization.charts.settings.data.ColumnSettings
import com.intellij.bigdatatools.visualization.charts.settings.data.LineSeriesSettings
import com.intellij.bigdatatools.visualization.charts.settings.data.ScatterSeriesSettings
import com.intellij.bigdatatools.visualization.charts.settings.data.SeriesSettings
import com.intellij.bigdatatools.visualization.charts.settings.series.BaseSeriesPanel
import com.intellij.bigdatatools.visualization.charts.settings.ui.TokenFieldColumn
import com.intellij.bigdatatools.visualization.charts.utils.ChartMessagesBundle
import com.intellij.openapi.Disposable
import com.intellij.ui.IdeBorderFactory
import com.intellij.ui.SideBorder
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBScrollPane
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.JBUI.Borders.empty
import com.jetbrains.bigdatatools.common.data.dataframe.DataFrame
import com.jetbrains.bigdatatools.common.data.dataframe.columns.ColumnId

import java.awt.BorderLayout
import java.awt.Component
import java.awt.GridBagConstraints
import java.awt.GridBagLayout

import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JCheckBox
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.ScrollPaneConstants
import javax.swing.SwingConstants

open class SeriesSettingsPanel(val dataFrame: DataFrame, private val chartSettings: ChartSettings) :
  JPanel(BorderLayout(15, 15)), Disposable {

  private val panel = JPanel()

  /**
   * Created on the first showBottomPanel and reused afterwards; hiding only detaches it, so null
   * means it has never been shown.
   */
  private var bottomPanel: JPanel? = null

  /**
   * Editors added minus editors removed; addSeriesPanel shows the strip when this reaches 2 and
   * removeSeriesPanel may hide it when it drops to 1.
   */
  private var seriesPanelsCount = 0

  private lateinit var mergeXAxesCheckBox: JCheckBox
  private lateinit var mergeYAxesCheckBox: JCheckBox

  /**
   * The checkboxes exist from construction so showBottomPanel can place them; their selected state
   * and listeners are set in init().
   */
  init {
    mergeXAxesCheckBox = JCheckBox(ChartMessagesBundle.message("series.mergeX")).also {
      it.horizontalTextPosition = SwingConstants.LEFT
    }
    mergeYAxesCheckBox = JCheckBox(ChartMessagesBundle.message("series.mergeY")).also {
      it.horizontalTextPosition = SwingConstants.LEFT
    }
  }

  fun init() {
    border = empty(10)

    mergeXAxesCheckBox.isSelected = chartSettings.axesSettings.mergeXAxes
    mergeXAxesCheckBox.addActionListener {
      settingsChanged()
    }
    mergeYAxesCheckBox.isSelected = chartSettings.axesSettings.mergeYAxes
    mergeYAxesCheckBox.addActionListener {
      settingsChanged()
    }

    add(createTopPanel(dataFrame), BorderLayout.PAGE_START)

    panel.layout = BoxLayout(panel, BoxLayout.Y_AXIS)
    panel.border = empty()

    // The link is the stack's only child at this point, and addSeriesPanel always inserts at
    // componentCount - 1, so every editor and spacer lands above it; new series start as
    // LineSeriesSettings.
    panel.add(ActionLink(ChartMessagesBundle.message("series.addNew")) {
      addSeriesPanel(LineSeriesSettings())
    })

    for (series in chartSettings.seriesSettings) {
      addSeriesPanel(series)
    }

    add(JBScrollPane(panel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER).also { it.border = empty() }, BorderLayout.CENTER)

    // The initial choice rests on content alone: a single line series with two values shows the
    // strip, while two single-valued series hide it.
    if (couldProduceMultipleAxes()) {
      showBottomPanel()
    }
    else {
      hideBottomPanel()
    }
  }

  /**
   * True when any series is a line or scatter with more than one value or with any group, or a bar
   * with more than one value; any other series type never counts. It reads current editor state
   * through getSettings, not the constructor's settings.
   */
  private fun couldProduceMultipleAxes(): Boolean {
    return getSettings().seriesSettings.any {
      when (it) {
        is LineSeriesSettings -> {
          it.values.size > 1 || it.groups.isNotEmpty()
        }
        is ScatterSeriesSettings -> {
          it.values.size > 1 || it.groups.isNotEmpty()
        }
        is BarSeriesSettings -> {
          it.values.size > 1
        }
        else -> false
      }
    }
  }

  internal fun settingsChanged() {
    if (couldProduceMultipleAxes()) {
      showBottomPanel()
    }
    else {
      hideBottomPanel()
    }
    // Listeners see the strip's visibility already updated.
    onChange?.invoke()
  }

  override fun dispose() {
    // Only editors need disposing; the link and spacers are plain components.
    panel.components.filterIsInstance<BaseSeriesPanel>().forEach { it.dispose() }
  }

  /**
   * settingsChanged runs before the count drops, so the count check below only hides the panel
   * when no remaining series could produce multiple axes.
   */
  private fun removeSeriesPanel(baseSeriesPanel: BaseSeriesPanel, rigidArea: Component) {
    // Each editor is paired with the spacer added just after it, and both are removed so gaps
    // don't pile up.
    panel.remove(baseSeriesPanel)
    panel.remove(rigidArea)

    panel.revalidate()
    panel.repaint()
    settingsChanged()

    // Example: two single-valued series, count 2; removing one calls settingsChanged, which hides
    // the strip, then the count reaches 1 and the strip is hidden again with this panel relaid
    // out.
    seriesPanelsCount--
    if (seriesPanelsCount == 1 && !couldProduceMultipleAxes()) {
      hideBottomPanel()
      this.revalidate()
      this.repaint()
    }
  }

  /**
   * Subclasses override this to supply another editor type; it is called once per added series.
   */
  protected open fun createSeriesPanel(settings: SeriesSettings): BaseSeriesPanel =
    BaseSeriesPanel(dataFrame, settings)

  private fun addSeriesPanel(settings: SeriesSettings) {
    val baseSeriesPanel = createSeriesPanel(settings)
    baseSeriesPanel.onChange = { settingsChanged() }
    // Insert before the last component so the "add new" link stays at the bottom
    panel.add(baseSeriesPanel, panel.componentCount - 1)

    val rigidArea = Box.createRigidArea(JBUI.size(0, 15))
    panel.add(rigidArea, panel.componentCount - 1)

    // The editor is detached and the strip updated before the editor is disposed.
    baseSeriesPanel.onRemove = {
      removeSeriesPanel(baseSeriesPanel, rigidArea)
      baseSeriesPanel.dispose()
    }

    baseSeriesPanel.revalidateFields()

    panel.revalidate()
    panel.repaint()

    // Reaching two editors shows the strip even when both are single-valued; the next
    // settingsChanged can hide it again.
    seriesPanelsCount++
    if (seriesPanelsCount == 2) {
      showBottomPanel()
      this.revalidate()
      this.repaint()
    }
  }

  private fun hideBottomPanel() {
    // Detaches only; the built strip and checkbox state are kept for the next show.
    bottomPanel?.let { remove(it) }
  }

  private fun showBottomPanel() {
    if (bottomPanel == null) {
      val bottomPanel = JPanel(GridBagLayout())

      val combinedConstrain = GridBagConstraints()
      combinedConstrain.anchor = GridBagConstraints.LINE_START

      // A thin spacer spanning two columns, then each checkbox with weightx 1.0 so they share the
      // width equally.
      val rigidArea = Box.createRigidArea(JBUI.size(0, 5))
      combinedConstrain.fill = GridBagConstraints.HORIZONTAL
      combinedConstrain.weightx = 1.0
      combinedConstrain.gridwidth = 2
      bottomPanel.add(rigidArea, combinedConstrain)

      combinedConstrain.fill = GridBagConstraints.NONE
      combinedConstrain.gridx = 0
      combinedConstrain.gridwidth = 1
      combinedConstrain.weightx = 1.0
      bottomPanel.add(mergeXAxesCheckBox, combinedConstrain)

      combinedConstrain.fill = GridBagConstraints.NONE
      combinedConstrain.gridx = 1
      combinedConstrain.weightx = 1.0
      bottomPanel.add(mergeYAxesCheckBox, combinedConstrain)

      bottomPanel.border = IdeBorderFactory.createBorder(SideBorder.TOP)

      this.bottomPanel = bottomPanel
    }

    // Adding a component that is already a child moves it rather than duplicating it, so repeated
    // shows are harmless.
    add(bottomPanel!!, BorderLayout.PAGE_END)
  }


  private fun createTopPanel(dataFrame: DataFrame): JPanel {
    val panel = JPanel()
    panel.layout = BoxLayout(panel, BoxLayout.Y_AXIS)

    val columnsList = TokenFieldColumn()
    columnsList.acceptsRemove = false
    for (indexedValue in dataFrame.columns.withIndex()) {
      // Each ColumnId pairs a column's name with its position in dataFrame.columns.
      val columnId = ColumnId(indexedValue.value.name, indexedValue.index)
      columnsList.addColumn(ColumnSettings(columnId))
    }
    panel.add(JLabel(ChartMessagesBundle.message("series.availableColumns")))
    panel.add(columnsList)

    return panel
  }

  var onChange: (() -> Unit)? = null

  /**
   * The list follows the editors' top-to-bottom order in the stack; the link and spacers are
   * skipped, and the constructor's ChartSettings is not modified.
   */
  fun getSettings(): ChartSettings {
    val seriesSettings = mutableListOf<SeriesSettings>()
    for (component in panel.components) {
      if (component is BaseSeriesPanel) {
        seriesSettings.add(component.seriesSettings)
      }
    }
    return ChartSettings(AxesSettings(mergeXAxesCheckBox.isSelected, mergeYAxesCheckBox.isSelected), seriesSettings)
  }

  /**
   * Forwards to each editor in the stack; non-editor components are ignored.
   */
  fun revalidateFields() {
    for (component in panel.components) {
      if (component is BaseSeriesPanel) {
        component.revalidateFields()
      }
    }
  }
}
