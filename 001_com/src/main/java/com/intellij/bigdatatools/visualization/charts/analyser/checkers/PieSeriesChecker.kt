package com.intellij.bigdatatools.visualization.charts.analyser.checkers

import com.intellij.bigdatatools.visualization.charts.settings.data.ColumnModifier
import com.intellij.bigdatatools.visualization.charts.settings.data.ColumnSettings
import com.intellij.bigdatatools.visualization.charts.settings.data.PieSeriesSettings
import com.intellij.bigdatatools.visualization.charts.settings.data.SeriesSettings
import com.jetbrains.bigdatatools.common.data.dataframe.DataFrame
import com.jetbrains.bigdatatools.common.data.dataframe.columns.Column
import com.jetbrains.bigdatatools.common.data.dataframe.columns.ColumnId

class PieSeriesChecker : SeriesChecker {
  companion object {

    /**
     * Returns the first column whose index differs from exception.index, or null when the frame
     * has no other column.
     */
    fun DataFrame.getAnyColumnExceptOf(exception: ColumnId): Column<*>? {
      for (i in 0 until columnsCount) {
        if (i != exception.index)
          return this[i]
      }
      return null
    }
  }


  override fun check(dataFrame: DataFrame): List<SeriesSettings> {
    // Do not draw pie series if the number of their members are more than 20.
    if (dataFrame.rowsCount > 20)
      return emptyList()

    val numericalColumns = getNumericalColumns(dataFrame)
    if (numericalColumns.isEmpty()) {
      return emptyList()
    }
    // The first numerical column supplies the slice sizes.
    val yColumnId = dataFrame.getColumnId(numericalColumns.first()) ?: return emptyList()
    // This is just the lowest-index other column, so it may be numerical or an array.
    val otherColumn = dataFrame.getAnyColumnExceptOf(yColumnId)

    if (otherColumn == null || otherColumn.isNumerical() || otherColumn.type.isArray) {
      // Maybe we have only one column, or other column is a numerical or array type,
      // which is not suitable for this case.
      return listOf(
        PieSeriesSettings(values = listOf(ColumnSettings(yColumnId)))
      )
    }
    else {
      // Rows are grouped by the other column, and each slice is the mean of the y column.
      val values = listOf(ColumnSettings(yColumnId, ColumnModifier.Mean))
      val keys = listOf(ColumnSettings(dataFrame.getColumnId(otherColumn)!!, ColumnModifier.GroupAndSort))

      return listOf(
        PieSeriesSettings(
          keys = keys,
          values = values
        )
      )
    }
  }
}
