/*
 * Computes per-row minimums for columns whose cells are lists of integers, longs, doubles or
 * strings. The instance method fetches its column from the data frame and passes it to the
 * companion's process, which dispatches on the array type. Numeric rows go through the generic
 * helper with their type's null marker, string rows go through the nullable-string scan, and any
 * other column is returned as is.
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
import com.jetbrains.bigdatatools.common.data.dataframe.columns.StringColumn
import com.jetbrains.bigdatatools.data.dataframe.aggregation.Aggregator

class Min(columnId: ColumnId) : Aggregator(columnId) {
  override fun process(dataFrame: DataFrame): Column<*> {
    return process(dataFrame[columnId])
  }


  companion object {
    /**
     * Keeps the smallest non-null string by natural String ordering, so ["b", null, "a"] gives
     * "a". An empty or all-null list returns null.
     */
    private fun min(list: ArrayList<String?>): String? {
      var result: String? = null
      for (i in 0 until list.size) {
        if (list[i] != null)
          result = if (result == null) list[i]
          else if (list[i]!! < result) list[i]
          else result
      }
      return result
    }


    fun process(column: Column<*>): Column<*> {
      return when (column.type) {
        is IntArrayType -> min(column, IntegerType.nullValue)
        is LongArrayType -> min(column, LongType.nullValue)
        is DoubleArrayType -> min(column, RealType.nullValue)
        is StringArrayType -> {
          // Builds one entry per row, with the source name plus a "(min)" suffix. A row holding no
          // non-null strings contributes a null entry even after the cast to List<String>.
          StringColumn("${column.name}(min)",
                       ArrayList<String?>(column.size)
                         .also { list ->
                           for (i in 0 until column.size)
                             list.add(min(column[i] as ArrayList<String?>))
                         } as List<String>)
        }
        else -> column
      }
    }

    /**
     * Treats the column as an ArrayColumn whose rows iterate as lists of T. The result is built by
     * the column's own ArrayColumnType from the collected minimums, so it keeps the source element
     * type.
     */
    private fun <T : Comparable<T>> min(column: Column<*>, nullValue: T): Column<T> {
      column as ArrayColumn<T>
      val result = ArrayList<T>(column.size)
      for (row in column) {
        // Rows without any non-null value yield the type's null value
        result.add(row.filter { it != nullValue }.minOrNull() ?: nullValue)
      }
      return (column.type as ArrayColumnType<T>).createDataColumnEncl("${column.name}(min)", result)
    }
  }
}
