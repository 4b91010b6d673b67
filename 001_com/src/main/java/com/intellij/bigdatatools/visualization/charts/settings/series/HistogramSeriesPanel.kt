/*
 * Builds the settings form for a histogram series from three drag-and-drop column token fields: x
 * keys with the grouping modifier, groups with none, and y values with aggregation. The saved
 * settings fill each field at construction, and both x and y get a numeric-only check against the
 * data frame. The fields are laid out in three labelled rows. Each read of seriesSettings rebuilds
 * the settings from the fields' current contents.
 */
package com.intellij.bigdatatools.visualization.charts.settings.series

import com.intellij.bigdatatools.visualization.charts.settings.data.ColumnModifierType
import com.intellij.bigdatatools.visualization.charts.settings.data.HistogramSeriesSettings
import com.intellij.bigdatatools.visualization.charts.settings.data.type.HistogramSeriesType
import com.intellij.bigdatatools.visualization.charts.settings.ui.TokenFieldColumn
import com.intellij.bigdatatools.visualization.charts.utils.ChartMessagesBundle
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.panel
import com.jetbrains.bigdatatools.common.data.dataframe.DataFrame

import javax.swing.JComponent

class HistogramSeriesPanel(dataFrame: DataFrame, settings: HistogramSeriesSettings) : SeriesBlock() {
  override val type = HistogramSeriesType.instance
  /**
   * Every field accepts dropped columns and registers this panel as its listener for changes.
   */
  private val xColumn = TokenFieldColumn().apply {
    type = ColumnModifierType.Grouping
    acceptDrops = true
    addListener(this@HistogramSeriesPanel)
  }
  private val groupsColumn = TokenFieldColumn().apply {
    type = ColumnModifierType.None
    acceptDrops = true
    addListener(this@HistogramSeriesPanel)
  }
  private val yColumn = TokenFieldColumn().apply {
    type = ColumnModifierType.Aggregation
    acceptDrops = true
    addListener(this@HistogramSeriesPanel)
  }

  /**
   * x is the grouping field and y alone is the aggregation field; groups is in neither.
   */
  override val groupingField: TokenFieldColumn = xColumn

  override val aggregationFields: List<TokenFieldColumn> = listOf(yColumn)

  init {
    settings.keys.forEach {
      xColumn.addColumn(it)
    }
    settings.groups.forEach {
      groupsColumn.addColumn(it)
    }
    settings.values.forEach {
      yColumn.addColumn(it)
    }

    // Unlike groups, both x and y must hold numeric columns of dataFrame, so the binned axis is
    // checked too.
    addOnlyNumericValidator(xColumn, dataFrame, this)
    addOnlyNumericValidator(yColumn, dataFrame, this)
  }

  /**
   * Built after init, so the rows show the prefilled fields; only the last row has no small bottom
   * gap.
   */
  override val component: JComponent = panel {
    row(ChartMessagesBundle.message("histogram.axisX")) {
      cell(xColumn).resizableColumn().align(AlignX.FILL)
    }.bottomGap(BottomGap.SMALL)

    row(ChartMessagesBundle.message("histogram.groups")) {
      cell(groupsColumn).resizableColumn().align(AlignX.FILL)
    }.bottomGap(BottomGap.SMALL)

    row(ChartMessagesBundle.message("histogram.axisY")) {
      cell(yColumn).resizableColumn().align(AlignX.FILL)
    }
  }

  /**
   * Each read gives a new object, with arguments in the order keys, groups, values.
   */
  override val seriesSettings: HistogramSeriesSettings get() =
    HistogramSeriesSettings(xColumn.columnSettings, groupsColumn.columnSettings, yColumn.columnSettings)

}
