/*
 * Builds a chart-style editor: a scrollable form of color-scheme and axes groups above a demo
 * chart, joined by a vertical splitter. All edits go to a working copy of the given config, so
 * isModified compares that copy with the original and reset discards it by copying again. Color
 * schemes are held in three places that must stay in step: the config's map, the colorSchemes list
 * with its radio buttons in one ButtonGroup, and the blocks stacked in plotColorsList. A change of
 * palette or selected scheme ends in updateChartSeriesColors, while the chart-type toggles first
 * reload sample data and rebuild the demo series.
 */
package com.intellij.bigdatatools.visualization.charts.style

import com.intellij.CommonBundle
import com.intellij.bigdatatools.visualization.charts.core.Chart
import com.intellij.bigdatatools.visualization.charts.core.series.BarSeries
import com.intellij.bigdatatools.visualization.charts.settings.data.AreaSeriesSettings
import com.intellij.bigdatatools.visualization.charts.settings.data.BarSeriesSettings
import com.intellij.bigdatatools.visualization.charts.settings.data.ColumnModifier
import com.intellij.bigdatatools.visualization.charts.settings.data.ColumnSettings
import com.intellij.bigdatatools.visualization.charts.settings.data.LineSeriesSettings
import com.intellij.bigdatatools.visualization.charts.settings.data.type.AreaSeriesType
import com.intellij.bigdatatools.visualization.charts.settings.data.type.BarSeriesType
import com.intellij.bigdatatools.visualization.charts.settings.data.type.LineSeriesType
import com.intellij.bigdatatools.visualization.charts.settings.data.type.SeriesType
import com.intellij.bigdatatools.visualization.charts.utils.ChartMessagesBundle
import com.intellij.bigdatatools.visualization.dataframe.DataFrameCSVAdapter
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.DumbAwareToggleAction
import com.intellij.openapi.ui.Messages
import com.intellij.ui.OnePixelSplitter
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.dsl.builder.panel
import com.jetbrains.bigdatatools.common.data.dataframe.columns.ColumnId

import java.awt.BorderLayout
import java.awt.Dimension
import java.util.Scanner

import javax.swing.BoxLayout
import javax.swing.ButtonGroup
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JRadioButton

class ChartsConfigurationPanel(private val originalChartsConfig: ChartConfig) {
  companion object {
    val defaultFontSizes = arrayOf(8f, 9f, 10f, 11f, 12f, 14f, 16f, 18f, 20f, 22f, 24f, 26f, 28f, 36f, 48f, 72f)
  }

  /**
   * Only reset replaces this copy (the setter is private), and isModified compares it with the
   * original.
   */
  var chartConfig: ChartConfig = originalChartsConfig.copy()
    private set

  internal val plotColorsList: JPanel = JPanel().apply { layout = BoxLayout(this, BoxLayout.Y_AXIS) }
  /**
   * Makes the scheme radio buttons mutually exclusive, so a rebuild must take the old buttons out
   * of it as well as out of the list.
   */
  private val buttonGroup = ButtonGroup()

  /**
   * The block is null at first because removeAction needs this object before addColorScheme has
   * built the block that holds the action.
   */
  data class ColorScheme(val radioButton: JRadioButton, val palettePanel: PalettePanel, var block: JPanel?)

  internal val colorSchemes = mutableListOf<ColorScheme>()

  /** Sets each font size box back from the config, for [reset]. */
  internal val fontSizeResets = mutableListOf<() -> Unit>()

  val chart = Chart().apply {
    redispatchWheelIfNotFocused = false
  }

  /**
   * Read by each toggle's isSelected and by updateDemoChart. It starts as Area, which
   * updateDemoChart handles in its else branch.
   */
  var currentChartType: SeriesType = AreaSeriesType.instance

  val panel: JComponent

  init {
    val cardPanel = panel {

      groupRowsRange(ChartMessagesBundle.message("configuration.block.colorSchemes")) {
        colorSchemesRows(this@ChartsConfigurationPanel)
      }
      groupRowsRange(ChartMessagesBundle.message("configuration.block.axes")) {
        axesRows(this@ChartsConfigurationPanel)
      }
    }

    val scroll = JBScrollPane(cardPanel).apply {
      border = null
    }

    val content = JPanel(BorderLayout(10, 10)).apply { add(scroll, BorderLayout.CENTER) }
    // Fills the chart with series before it is shown, so the first view is not empty.
    updateDemoChart()

    val actionGroup = DefaultActionGroup()

    // Adds one toggle per type. Selecting one stores the type and rebuilds the chart. A false
    // state is ignored, so clicking the active toggle changes nothing.
    for (type in listOf(LineSeriesType.instance, BarSeriesType.instance, AreaSeriesType.instance)) {
      actionGroup.add(object : DumbAwareToggleAction(type.name, null, type.icon) {
        override fun isSelected(e: AnActionEvent): Boolean = currentChartType == type
        override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

        override fun setSelected(e: AnActionEvent, state: Boolean) {
          if (state) {
            currentChartType = type
            updateDemoChart()
          }
        }
      })
    }
    val chartPanel = JPanel(BorderLayout()).apply {
      add(chart, BorderLayout.CENTER)
      // The false argument makes the toolbar vertical, which suits its place on the east side of
      // the chart.
      val toolbar = ActionManager.getInstance().createActionToolbar("BDTDemoChart", actionGroup, false).apply {
        targetComponent = cardPanel
      }
      add(toolbar.component, BorderLayout.EAST)
    }

    // A tiny preferred size keeps the form's own size from setting the split, so the 0.5
    // proportion decides it.
    content.preferredSize = Dimension(10, 10)
    // The true argument stacks the parts vertically: the form on top, the chart below.
    panel = OnePixelSplitter(true, 0.5f).apply {
      firstComponent = content
      secondComponent = chartPanel
    }
  }

  fun reset() {
    // The config is replaced and the color scheme blocks and demo chart are rebuilt from it.
    chartConfig = originalChartsConfig.copy()
    rebuildColorSchemes()
    // These run after chartConfig is replaced, so each font size box reads the restored value and
    // not the edited one.
    fontSizeResets.forEach { it() }
    updateChartSeriesColors()
  }

  /** Every block and its radio button is removed before the config's schemes are added, so none appears twice. */
  private fun rebuildColorSchemes() {
    colorSchemes.forEach { buttonGroup.remove(it.radioButton) }
    colorSchemes.clear()
    plotColorsList.removeAll()
    chartConfig.colorSchemes.forEach {
      addColorScheme(it.key)
    }
    plotColorsList.revalidate()
    plotColorsList.repaint()
  }

  internal fun createAxesPanel(): JPanel {
    return panel {
      row { axesFirstRow(this@ChartsConfigurationPanel) }
      row { axesSecondRow() }
    }
  }

  /** Keeps a new scheme with a copy of [palette] in the config and adds its block. */
  internal fun addColorSchemeCopy(palette: List<ChartsJBColor>) {
    val name = getNewColorSchemeName()
    // Adding a pair builds a new map, and the fresh name never matches an existing key, so no
    // scheme is overwritten. Each color is copied, so editing the new scheme leaves the source
    // palette as it was.
    chartConfig.colorSchemes = chartConfig.colorSchemes + (name to palette.map { ChartsJBColor(it.light, it.dark) })
    addColorScheme(name)
    plotColorsList.revalidate()
    plotColorsList.repaint()
  }

  /**
   * Creates the scheme's radio button, preview and actions and appends its block. Callers must
   * revalidate plotColorsList afterwards for the block to appear.
   */
  internal fun addColorScheme(title: String) {

    val radioButton = JRadioButton(title).apply {
      buttonGroup.add(this)
      // Only the button whose title matches the config's current scheme starts selected.
      if (chartConfig.colorScheme == title) {
        isSelected = true
      }

      addActionListener {
        // Stores the button text as the scheme name, so the text has to stay equal to the map key.
        chartConfig.colorScheme = text
        updateChartSeriesColors()
      }
    }

    val palettePanel = PalettePanel().apply {
      setPalette(chartConfig.getPalette(title))
    }

    val editAction = editAction(radioButton, this, palettePanel, ChartMessagesBundle.message("colorScheme.action.edit"), AllIcons.Actions.Edit)

    // Listed before the remove action is built, because that action receives this object.
    val colorScheme = ColorScheme(radioButton, palettePanel, null).apply {
      colorSchemes.add(this)
    }

    val removeAction =
      removeAction(this, radioButton, title, colorScheme, ChartMessagesBundle.message("colorScheme.action.delete"), AllIcons.General.Remove)

    val cloneAction = cloneAction(this, radioButton, ChartMessagesBundle.message("colorScheme.action.clone"), AllIcons.Actions.Copy)

    val block = panel(colorSchemeBlock(radioButton, palettePanel, editAction, removeAction, cloneAction, this))

    plotColorsList.add(block)
    colorScheme.block = block
  }

  internal fun createColorSchemesPanel(): JComponent {
    chartConfig.colorSchemes.forEach {
      addColorScheme(it.key)
    }

    val addNewButton = JButton(ChartMessagesBundle.message("colorScheme.add"), AllIcons.General.Add).apply {
      addActionListener {
        // The new scheme starts with a copy of the palette a name not in the config gets.
        addColorSchemeCopy(chartConfig.getPalette(getNewColorSchemeName()))
      }
    }

    val restoreDefault = JButton(ChartMessagesBundle.message("colorScheme.restore")).apply {
      addActionListener {
        val text = ChartMessagesBundle.message("colorScheme.restore.text")
        // The defaults replace every scheme only after OK, and the first default becomes the
        // selected one.
        if (Messages.showOkCancelDialog(panel, text, "", CommonBundle.getOkButtonText(), CommonBundle.getCancelButtonText(),
                                        AllIcons.General.Information) == Messages.OK) {
          chartConfig.colorSchemes = ChartConfig.defaultColorSchemes
          chartConfig.colorScheme = chartConfig.colorSchemes.keys.first()
          rebuildColorSchemes()
        }
      }
    }

    return panel {
      row { colorSchemeRow(this@ChartsConfigurationPanel) }
      row { restoreRow(addNewButton, restoreDefault) }
    }
  }

  /**
   * Tries "Colors", then "Colors 1", "Colors 2" and so on. For example, if "Colors" and "Colors 1"
   * exist, the first two checks fail and "Colors 2" is returned.
   */
  internal fun getNewColorSchemeName(): String {
    var name = "Colors"

    var index = 1
    while (name in chartConfig.colorSchemes) {
      name = "Colors $index"
      index++
    }

    return name
  }

  private fun updateDemoChart() {
    // "\\A" as delimiter reads the whole resource as a single token
    val s = Scanner(this::class.java.classLoader.getResourceAsStream("data/data.csv"), "UTF-8").use { it.useDelimiter("\\A").next() }
    // The resource holds literal backslash-t and backslash-n sequences; these become real tabs and
    // newlines before the text is parsed with a tab separator.
    val testData = s.replace("\\t", "\t").replace("\\n", "\n")
    val dataFrame = DataFrameCSVAdapter.fromCsvString(testData, '\t')

    // Bar charts group by job and show median age. Line and area charts group by age and show
    // median balance. All three split the series by education and marital.
    val settings = when (currentChartType) {
      BarSeriesType.instance -> BarSeriesSettings(
        keys = listOf(ColumnSettings(ColumnId("job", 0), ColumnModifier.GroupAndSort)),
        groups = listOf(ColumnSettings(ColumnId("education", 3)), ColumnSettings(ColumnId("marital", 2))),
        values = listOf(ColumnSettings(ColumnId("age", 0), ColumnModifier.Median)),
      )
      LineSeriesType.instance -> LineSeriesSettings(
        listOf(ColumnSettings(ColumnId("age", 0), ColumnModifier.GroupAndSort)),
        listOf(ColumnSettings(ColumnId("education", 3)), ColumnSettings(ColumnId("marital", 2))),
        listOf(ColumnSettings(ColumnId("balance", 4), ColumnModifier.Median)),
      )
      else -> AreaSeriesSettings(
        listOf(ColumnSettings(ColumnId("age", 0), ColumnModifier.GroupAndSort)),
        listOf(ColumnSettings(ColumnId("education", 3)), ColumnSettings(ColumnId("marital", 2))),
        listOf(ColumnSettings(ColumnId("balance", 4), ColumnModifier.Median)),
      )
    }

    // Old overlays, series and axes are cleared first, so switching type does not leave the
    // previous chart's parts behind.
    chart.clearOverlays()
    chart.clearSeries()
    chart.clearAxes()

    settings.apply(chart, dataFrame)

    updateChartSeriesColors()
  }

  internal fun updateChartSeriesColors() {
    // Series i takes palette color i. A bar series also recolors each of its per-bar entries by
    // that entry's own position.
    chart.series.forEachIndexed { index, dataSeries ->
      dataSeries.color = chartConfig.getPaletteColor(index)
      if (dataSeries is BarSeries) {
        for (i in dataSeries.colors.indices) {
          dataSeries.colors[i] = chartConfig.getPaletteColor(i)
        }
      }
    }

    // The chart is marked dirty before the repaint, so it redraws with the new colors.
    chart.setDirty()
    chart.repaint()
  }

  /**
   * True once the working copy differs from the original. After reset it is false until the next
   * edit.
   */
  fun isModified(): Boolean = chartConfig != originalChartsConfig
}
