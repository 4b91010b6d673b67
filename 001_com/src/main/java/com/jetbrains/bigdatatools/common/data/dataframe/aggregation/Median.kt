/*
 * Computes a per-row median for columns whose cells hold lists of integers, longs or doubles,
 * giving a column of doubles. The instance method looks up its column in the data frame and hands
 * it to the companion's process, which picks the element type's null marker and calls the generic
 * median helper.
 */
package com.jetbrains.bigdatatools.common.data.dataframe.aggregation

import com.jetbrains.bigdatatools.common.data.dataframe.DataFrame
import com.jetbrains.bigdatatools.common.data.dataframe.columns.Column
import com.jetbrains.bigdatatools.common.data.dataframe.columns.ColumnId
import com.jetbrains.bigdatatools.common.data.dataframe.columns.DoubleArrayType
import com.jetbrains.bigdatatools.common.data.dataframe.columns.DoubleColumn
import com.jetbrains.bigdatatools.common.data.dataframe.columns.IntArrayType
import com.jetbrains.bigdatatools.common.data.dataframe.columns.IntegerType
import com.jetbrains.bigdatatools.common.data.dataframe.columns.LongArrayType
import com.jetbrains.bigdatatools.common.data.dataframe.columns.LongType
import com.jetbrains.bigdatatools.common.data.dataframe.columns.RealType
import com.jetbrains.bigdatatools.data.dataframe.aggregation.Aggregator

class Median(columnId: ColumnId) : Aggregator(columnId) {
  override fun process(dataFrame: DataFrame): Column<*> {
    return process(dataFrame[columnId])
  }

  companion object {
    fun process(column: Column<*>): Column<*> {
      // Columns of any other type are returned unchanged, not converted or emptied.
      return when (column.type) {
        is IntArrayType -> median(column, IntegerType.nullValue)
        is LongArrayType -> median(column, LongType.nullValue)
        is DoubleArrayType -> median(column, RealType.nullValue)
        else -> column
      }
    }

    private fun <T : Comparable<T>> median(column: Column<*>, nullValue: T): DoubleColumn {
      val median = ArrayList<Double>(column.size)
      for (i in 0 until column.size) {
        val list = column[i] as ArrayList<T>
        val arr = list.filter { it != nullValue }.sorted()
        // Null markers are dropped before sorting. An even count averages the two middle values:
        // [3, 1, 4, 1] sorts to [1, 1, 3, 4], giving (3 + 1) / 2 = 2.0. An odd count takes the
        // middle value, and a row with nothing left yields RealType.nullValue.
        median.add(if (arr.isEmpty()) RealType.nullValue
                   else if (arr.size % 2 == 0) ((arr[arr.size / 2] as Number).toDouble() + (arr[arr.size / 2 - 1] as Number).toDouble()) / 2
                   else (arr[arr.size / 2] as Number).toDouble())
      }
      return DoubleColumn("${column.name}(median)", median)
    }
  }
}
