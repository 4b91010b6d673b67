/*
 * Suggests one line chart. Its x axis is a grouped-and-sorted column, and its y values are the
 * mean of a numerical column. A numerical column for which ColumnUtils.isColumnOrdered is true is
 * preferred for x, with a different numerical column as y. Otherwise the non-numerical column with
 * the smallest size becomes x and the first numerical column becomes y. If either choice fails or
 * a column id cannot be resolved, the result is an empty list.
 */
package com.intellij.bigdatatools.visualization.charts.analyser.checkers

import com.intellij.bigdatatools.visualization.charts.settings.data.ColumnModifier
import com.intellij.bigdatatools.visualization.charts.settings.data.ColumnSettings
import com.intellij.bigdatatools.visualization.charts.settings.data.LineSeriesSettings
import com.intellij.bigdatatools.visualization.charts.settings.data.SeriesSettings
import com.intellij.bigdatatools.visualization.charts.core.utils.ColumnUtils
import com.jetbrains.bigdatatools.common.data.dataframe.DataFrame
import com.jetbrains.bigdatatools.common.data.dataframe.columns.Column

class LineSeriesChecker : SeriesChecker {
  override fun check(dataFrame: DataFrame): List<SeriesSettings> {
    // If we have single column, we don't know what to draw in y axis.
    if (dataFrame.columns.size < 2)
      return emptyList()

    val numericalColumns = getNumericalColumns(dataFrame)
    if (numericalColumns.isEmpty()) {
      return emptyList()
    }

    val possibleXColumn: Column<*>
    val possibleYColumn: Column<*>
    val orderedNumericalColumns = numericalColumns.filter { ColumnUtils.isColumnOrdered(it) }
    if (orderedNumericalColumns.isNotEmpty()) {
      // We found ordered column for using x axis.
      possibleXColumn = orderedNumericalColumns[0]
      // A second numerical column is required, so a frame with only the ordered one gets no line
      // chart.
      possibleYColumn = numericalColumns.firstOrNull { it != possibleXColumn } ?: return emptyList()
    }
    else {
      // For example, with text columns of size 5 and 3 and a numerical column of size 4, the
      // size-3 text column is picked.
      possibleXColumn = dataFrame.columns.sortedBy { it.size }.firstOrNull { !it.isNumerical() } ?: return emptyList()
      possibleYColumn = numericalColumns[0]
    }

    val xColumnId = dataFrame.getColumnId(possibleXColumn) ?: return emptyList()
    val yColumnId = dataFrame.getColumnId(possibleYColumn) ?: return emptyList()




    return listOf(
      LineSeriesSettings(
        keys = listOf(ColumnSettings(xColumnId, ColumnModifier.GroupAndSort)),
        values = listOf(ColumnSettings(yColumnId, ColumnModifier.Mean))
      )
    )
  }
}
