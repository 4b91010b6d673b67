/*
 * Computes a per-row median for columns whose cells hold lists of Int, Long or Double values,
 * returning a Double column named with a "(median)" suffix. The instance process fetches its own
 * column from the data frame and hands it to the companion dispatcher, which picks the element
 * type from the column's array type.
 */
package com.jetbrains.bigdatatools.data.dataframe.aggregation

import com.jetbrains.bigdatatools.data.dataframe.DataFrame
import com.jetbrains.bigdatatools.data.dataframe.columns.Column
import com.jetbrains.bigdatatools.data.dataframe.columns.ColumnId
import com.jetbrains.bigdatatools.data.dataframe.columns.DoubleArrayType
import com.jetbrains.bigdatatools.data.dataframe.columns.DoubleColumn
import com.jetbrains.bigdatatools.data.dataframe.columns.IntArrayType
import com.jetbrains.bigdatatools.data.dataframe.columns.LongArrayType

class Median(columnId: ColumnId) : Aggregator(columnId) {
  companion object {
    fun process(column: Column<*>): Column<*> {
      // Any other column type, including scalar columns, comes back as the same column object, so
      // the result is not always a DoubleColumn.
      return when (column.type) {
        is IntArrayType -> median<Int>(column)
        is LongArrayType -> median<Long>(column)
        is DoubleArrayType -> median<Double>(column)
        else -> column
      }
    }

    // Each row holds a list of values; even-sized lists average the two middle elements.
    private inline fun <reified T : Comparable<T>> median(column: Column<*>): DoubleColumn {
      val result = ArrayList<Double>(column.size)
      for (i in 0 until column.size) {
        val arr = ArrayList(column[i] as ArrayList<T>)
        // Sorts a copy of the list. Rows must be non-empty: size 0 takes the even branch and reads
        // index 0.
        arr.sort()
        // For example, [3, 1, 2] sorts to [1, 2, 3], has odd size 3, and index 1 gives 2.0, while
        // [4, 1, 3, 2] sorts to [1, 2, 3, 4], and indices 2 and 1 give (3 + 2) / 2 = 2.5.
        val median: Double = if (arr.size % 2 == 0)
          ((arr[arr.size / 2] as Number).toDouble() + (arr[arr.size / 2 - 1] as Number).toDouble()) / 2
        else (arr[arr.size / 2] as Number).toDouble()
        result.add(median)
      }
      return DoubleColumn("${column.name}(median)", result)
    }
  }

  override fun process(dataFrame: DataFrame): Column<*> {
    return Companion.process(dataFrame[columnId])
  }
}
