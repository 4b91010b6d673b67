/*
 * Suggests one bar chart for a data frame. The first string column becomes the grouped-and-sorted
 * keys, and the mean of the first numerical column becomes the values. It suggests nothing when
 * either kind of column is missing, when there are more than 100 rows, or when a column id cannot
 * be resolved.
 */
package com.intellij.bigdatatools.visualization.charts.analyser.checkers

import com.intellij.bigdatatools.visualization.charts.settings.data.BarSeriesSettings
import com.intellij.bigdatatools.visualization.charts.settings.data.ColumnModifier
import com.intellij.bigdatatools.visualization.charts.settings.data.ColumnSettings
import com.intellij.bigdatatools.visualization.charts.settings.data.SeriesSettings
import com.jetbrains.bigdatatools.common.data.dataframe.DataFrame

class BarSeriesChecker : SeriesChecker {
  override fun check(dataFrame: DataFrame): List<SeriesSettings> {
    val numericalColumns = getNumericalColumns(dataFrame)
    val stringColumns = getStringColumns(dataFrame)
    if (numericalColumns.isEmpty() || stringColumns.isEmpty())
      return emptyList()

    // Do not draw bar series if number of bars are more than 100.
    if (dataFrame.rowsCount > 100) {
      // The limit includes 100 itself: 100 rows still pass, and 101 rows return an empty list.
      return emptyList()
    }
    // A null column id returns no suggestion instead of throwing.
    val xColumnId = dataFrame.getColumnId(stringColumns.first()) ?: return emptyList()
    val yColumnId = dataFrame.getColumnId(numericalColumns.first()) ?: return emptyList()


    return listOf(
      BarSeriesSettings(
        keys = listOf(ColumnSettings(xColumnId, ColumnModifier.GroupAndSort)),
        values = listOf(ColumnSettings(yColumnId, ColumnModifier.Mean))
      )
    )
  }
}
