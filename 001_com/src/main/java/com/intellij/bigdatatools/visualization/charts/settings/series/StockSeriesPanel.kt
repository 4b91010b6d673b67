/*
 * Builds the editor for a stock chart series, which has a category, groups and open, close, high
 * and low values. Six token fields are filled from a StockSeriesSettings, and each one reports to
 * this panel as its listener. The fields are then laid out as labelled rows in a UI DSL panel. The
 * four value fields run in single-token mode, and each one gets a numeric-only validator checked
 * against the data frame. Each read of seriesSettings rebuilds a StockSeriesSettings from what the
 * fields hold at that moment.
 */
package com.intellij.bigdatatools.visualization.charts.settings.series

import com.intellij.bigdatatools.visualization.charts.settings.data.ColumnModifierType
import com.intellij.bigdatatools.visualization.charts.settings.data.StockSeriesSettings
import com.intellij.bigdatatools.visualization.charts.settings.data.type.StockSeriesType
import com.intellij.bigdatatools.visualization.charts.settings.ui.TokenFieldColumn
import com.intellij.bigdatatools.visualization.charts.utils.ChartMessagesBundle
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.panel
import com.jetbrains.bigdatatools.common.data.dataframe.DataFrame
import javax.swing.JComponent

internal class StockSeriesPanel(dataFrame: DataFrame, settings: StockSeriesSettings) : SeriesBlock() {
  override val type: StockSeriesType = StockSeriesType.instance

  /**
   * The category field uses the Grouping modifier, and the base block sees it as groupingField.
   */
  private val categoryColumn: TokenFieldColumn = TokenFieldColumn().apply {
    type = ColumnModifierType.Grouping
    acceptDrops = true
    addListener(this@StockSeriesPanel)
  }


  /**
   * The groups field has no modifier and belongs to neither groupingField nor aggregationFields,
   * so it reaches the output only through its columnSettings.
   */
  private val groupsColumn: TokenFieldColumn = TokenFieldColumn().apply {
    type = ColumnModifierType.None
    acceptDrops = true
    addListener(this@StockSeriesPanel)
  }

  /**
   * The open, close, high and low fields all share one setup: Aggregation modifier, drops
   * accepted, single token.
   */
  private val openColumn: TokenFieldColumn = TokenFieldColumn().apply {
    type = ColumnModifierType.Aggregation
    acceptDrops = true
    singleToken = true
    addListener(this@StockSeriesPanel)
  }
  private val closeColumn: TokenFieldColumn = TokenFieldColumn().apply {
    type = ColumnModifierType.Aggregation
    acceptDrops = true
    singleToken = true
    addListener(this@StockSeriesPanel)
  }
  private val highColumn: TokenFieldColumn = TokenFieldColumn().apply {
    type = ColumnModifierType.Aggregation
    acceptDrops = true
    singleToken = true
    addListener(this@StockSeriesPanel)
  }
  private val lowColumn: TokenFieldColumn = TokenFieldColumn().apply {
    type = ColumnModifierType.Aggregation
    acceptDrops = true
    singleToken = true
    addListener(this@StockSeriesPanel)
  }

  override val component: JComponent

  override val groupingField: TokenFieldColumn = categoryColumn

  /**
   * The fields are listed in the order open, close, high, low, which matches the order of the
   * constructor arguments in seriesSettings.
   */
  override val aggregationFields: List<TokenFieldColumn> = listOf(openColumn, closeColumn, highColumn, lowColumn)

  init {
    // Keys and groups are lists and are copied in one by one. The four values are nullable, so a
    // null value leaves its field empty.
    settings.keys.forEach { categoryColumn.addColumn(it) }
    settings.groups.forEach { groupsColumn.addColumn(it) }
    settings.openValues?.let { openColumn.addColumn(it) }
    settings.closeValues?.let { closeColumn.addColumn(it) }
    settings.highValues?.let { highColumn.addColumn(it) }
    settings.lowValues?.let { lowColumn.addColumn(it) }

    // The validators are added only after the fields are seeded, and they use the given data frame
    // to judge whether a column is numeric.
    addOnlyNumericValidator(openColumn, dataFrame, this)
    addOnlyNumericValidator(closeColumn, dataFrame, this)
    addOnlyNumericValidator(highColumn, dataFrame, this)
    addOnlyNumericValidator(lowColumn, dataFrame, this)

    component = panel {
      row(ChartMessagesBundle.message("stock.category")) {
        cell(categoryColumn).resizableColumn().align(AlignX.FILL)
      }.bottomGap(BottomGap.SMALL)
      row(ChartMessagesBundle.message("stock.groups")) {
        cell(groupsColumn).resizableColumn().align(AlignX.FILL)
      }.bottomGap(BottomGap.SMALL)
      row(ChartMessagesBundle.message("stock.values.open")) {
        cell(openColumn).resizableColumn().align(AlignX.FILL)
      }.bottomGap(BottomGap.SMALL)
      row(ChartMessagesBundle.message("stock.values.close")) {
        cell(closeColumn).resizableColumn().align(AlignX.FILL)
      }.bottomGap(BottomGap.SMALL)
      row(ChartMessagesBundle.message("stock.values.high")) {
        cell(highColumn).resizableColumn().align(AlignX.FILL)
      }.bottomGap(BottomGap.SMALL)
      row(ChartMessagesBundle.message("stock.values.low")) {
        cell(lowColumn).resizableColumn().align(AlignX.FILL)
      }
    }
  }

  /**
   * This getter builds a new object on every read. Each single-token field gives only its first
   * column setting, which may be absent when the field is empty.
   */
  override val seriesSettings: StockSeriesSettings get() = StockSeriesSettings(categoryColumn.columnSettings,
                                                                              groupsColumn.columnSettings,
                                                                              openColumn.firstColumnSetting(),
                                                                              closeColumn.firstColumnSetting(),
                                                                              highColumn.firstColumnSetting(),
                                                                              lowColumn.firstColumnSetting())
}
