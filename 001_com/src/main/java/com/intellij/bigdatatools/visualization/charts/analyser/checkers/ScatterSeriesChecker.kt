/*
 * Suggests one scatter chart from the first two numerical columns. The first becomes the
 * grouped-and-sorted x keys, and the mean of the second becomes the y values. Frames with fewer
 * than two columns or fewer than two numerical columns get an empty list, as does an unresolved
 * column id.
 */
package com.intellij.bigdatatools.visualization.charts.analyser.checkers

import com.intellij.bigdatatools.visualization.charts.settings.data.ColumnModifier
import com.intellij.bigdatatools.visualization.charts.settings.data.ColumnSettings
import com.intellij.bigdatatools.visualization.charts.settings.data.ScatterSeriesSettings
import com.intellij.bigdatatools.visualization.charts.settings.data.SeriesSettings
import com.jetbrains.bigdatatools.common.data.dataframe.DataFrame

class ScatterSeriesChecker : SeriesChecker {
  override fun check(dataFrame: DataFrame): List<SeriesSettings> {
    // If we have single column, we don't know what to draw in y axis.
    if (dataFrame.columns.size < 2)
      return emptyList()

    val numericalColumns = getNumericalColumns(dataFrame)
    // This check guarantees that indexes 0 and 1 below exist.
    if (numericalColumns.size < 2) {
      return emptyList()
    }

    val xColumnId = dataFrame.getColumnId(numericalColumns[0]) ?: return emptyList()
    val yColumnId = dataFrame.getColumnId(numericalColumns[1]) ?: return emptyList()
    return listOf(
      ScatterSeriesSettings(
        keys = listOf(ColumnSettings(xColumnId, ColumnModifier.GroupAndSort)),
        values = listOf(ColumnSettings(yColumnId, ColumnModifier.Mean))
      )
    )
  }
}
