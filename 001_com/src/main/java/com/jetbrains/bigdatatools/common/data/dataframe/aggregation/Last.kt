/*
 * Reduces each row of an array-typed column to its last element and returns a column named after
 * the source with a "(last)" suffix. The instance method looks up its column in a DataFrame and
 * passes it to the companion's process. That method picks the null placeholder matching the
 * element type and delegates to the generic last helper. Columns of any other type come back
 * unchanged.
 */
package com.jetbrains.bigdatatools.common.data.dataframe.aggregation

import com.jetbrains.bigdatatools.common.data.dataframe.DataFrame
import com.jetbrains.bigdatatools.common.data.dataframe.columns.ArrayColumn
import com.jetbrains.bigdatatools.common.data.dataframe.columns.ArrayColumnType
import com.jetbrains.bigdatatools.common.data.dataframe.columns.Column
import com.jetbrains.bigdatatools.common.data.dataframe.columns.ColumnId
import com.jetbrains.bigdatatools.common.data.dataframe.columns.DoubleArrayType
import com.jetbrains.bigdatatools.common.data.dataframe.columns.IntArrayType
import com.jetbrains.bigdatatools.common.data.dataframe.columns.IntegerType
import com.jetbrains.bigdatatools.common.data.dataframe.columns.LongArrayType
import com.jetbrains.bigdatatools.common.data.dataframe.columns.LongType
import com.jetbrains.bigdatatools.common.data.dataframe.columns.RealType
import com.jetbrains.bigdatatools.common.data.dataframe.columns.StringArrayType
import com.jetbrains.bigdatatools.common.data.dataframe.columns.StringType
import com.jetbrains.bigdatatools.data.dataframe.aggregation.Aggregator

class Last(columnId: ColumnId) : Aggregator(columnId) {
  override fun process(dataFrame: DataFrame): Column<*> {
    return process(dataFrame[columnId])
  }

  companion object {
    /**
     * Reads each row as a list, so a row [3, 7, 5] yields 5. An empty row, or one whose last
     * element is null, yields nullValue, so the output keeps one entry per input row.
     */
    private fun <T> last(column: Column<*>, nullValue: T): Column<T> {
      val arr = column as ArrayColumn<*>
      val vector: MutableList<T> = ArrayList(column.size)
      for (value in arr) {
        val l = value as List<T>
        vector.add(l.lastOrNull() ?: nullValue)
      }
      return (arr.type as ArrayColumnType<T>).createDataColumnEncl(column.name + "(last)", vector)
    }

    fun process(column: Column<*>): Column<*> {
      val columnType = column.type
      if (columnType is StringArrayType) {
        return last(column, StringType.nullValue)
      } else if (columnType is IntArrayType) {
        return last(column, IntegerType.nullValue)
      } else if (columnType is LongArrayType) {
        return last(column, LongType.nullValue)
      } else if (columnType is DoubleArrayType) {
        return last(column, RealType.nullValue)
      }
      return column
    }
  }
}
