/*
 * Builds the editor for an area-range chart series out of four token-field columns: category,
 * groups, low value and high value. Each column registers this panel as its listener. The init
 * block fills the columns from the given settings and attaches numeric validators to the low and
 * high columns. The component lays the columns out in labelled rows, and seriesSettings reads them
 * back into a new settings object on each access.
 */
package com.intellij.bigdatatools.visualization.charts.settings.series

import com.intellij.bigdatatools.visualization.charts.settings.data.AreaRangeSeriesSettings
import com.intellij.bigdatatools.visualization.charts.settings.data.ColumnModifierType
import com.intellij.bigdatatools.visualization.charts.settings.data.type.AreaRangeSeriesType
import com.intellij.bigdatatools.visualization.charts.settings.ui.TokenFieldColumn
import com.intellij.bigdatatools.visualization.charts.settings.ui.TokenFieldColumnListener
import com.intellij.bigdatatools.visualization.charts.utils.ChartMessagesBundle
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.panel
import com.jetbrains.bigdatatools.common.data.dataframe.DataFrame
import javax.swing.JComponent

class AreaRangeSeriesPanel(dataFrame: DataFrame, settings: AreaRangeSeriesSettings) : SeriesBlock() {
  override val type = AreaRangeSeriesType.instance
  private val categoryColumn = TokenFieldColumn().apply {
    // Category is the field exposed as groupingField, so it gets the Grouping modifier, while
    // groups uses None.
    type = ColumnModifierType.Grouping
    acceptDrops = true
    addListener(this@AreaRangeSeriesPanel)
  }

  private val groupsColumn = TokenFieldColumn().apply {
    type = ColumnModifierType.None
    acceptDrops = true
    addListener(this@AreaRangeSeriesPanel)
  }

  private val lowColumn = TokenFieldColumn().apply {
    type = ColumnModifierType.Aggregation
    acceptDrops = true
    // Single-token mode matches seriesSettings, which reads only the first column setting of the
    // low and high fields.
    singleToken = true
    addListener(this@AreaRangeSeriesPanel)
  }

  private val highColumn = TokenFieldColumn().apply {
    type = ColumnModifierType.Aggregation
    acceptDrops = true
    singleToken = true
    addListener(this@AreaRangeSeriesPanel)
  }

  override val groupingField: TokenFieldColumn = categoryColumn
  /**
   * Listed in low-then-high order.
   */
  override val aggregationFields: List<TokenFieldColumn> = listOf(lowColumn, highColumn)

  init {
    // Keys and groups may hold several columns each, while a null yLow or yHigh leaves its field
    // empty.
    settings.keys.forEach { categoryColumn.addColumn(it) }
    settings.groups.forEach { groupsColumn.addColumn(it) }
    settings.yLow?.let { lowColumn.addColumn(it) }
    settings.yHigh?.let { highColumn.addColumn(it) }

    // The validators are tied to this panel's lifetime.
    addOnlyNumericValidator(lowColumn, dataFrame, this)
    addOnlyNumericValidator(highColumn, dataFrame, this)
  }

  override val component: JComponent = panel {
    row(ChartMessagesBundle.message("areaRange.category")) {
      cell(categoryColumn).resizableColumn().align(AlignX.FILL)
    }.bottomGap(BottomGap.SMALL)

    row(ChartMessagesBundle.message("areaRange.groups")) {
      cell(groupsColumn).resizableColumn().align(AlignX.FILL)
    }.bottomGap(BottomGap.SMALL)

    row(ChartMessagesBundle.message("areaRange.values.open")) {
      cell(lowColumn).resizableColumn().align(AlignX.FILL)
    }.bottomGap(BottomGap.SMALL)

    row(ChartMessagesBundle.message("areaRange.values.close")) {
      cell(highColumn).resizableColumn().align(AlignX.FILL)
    }
  }

  /**
   * Built fresh on every read from the fields' current contents, so edits made in the UI appear
   * without any caching step.
   */
  override val seriesSettings: AreaRangeSeriesSettings get() {
    return AreaRangeSeriesSettings(categoryColumn.columnSettings, groupsColumn.columnSettings,
                                   lowColumn.firstColumnSetting(), highColumn.firstColumnSetting())
  }
}
