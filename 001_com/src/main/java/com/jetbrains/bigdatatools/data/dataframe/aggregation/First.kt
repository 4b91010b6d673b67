/*
 * Takes the first element of each row for string, int, long and double array columns, building a
 * column of that element type, while any other column passes through unchanged. The instance
 * process looks up its column and delegates to the companion's process.
 */
package com.jetbrains.bigdatatools.data.dataframe.aggregation

import com.jetbrains.bigdatatools.common.data.dataframe.DataFrame
import com.jetbrains.bigdatatools.common.data.dataframe.columns.ArrayColumn
import com.jetbrains.bigdatatools.common.data.dataframe.columns.ArrayColumnType
import com.jetbrains.bigdatatools.common.data.dataframe.columns.Column
import com.jetbrains.bigdatatools.common.data.dataframe.columns.ColumnId
import com.jetbrains.bigdatatools.common.data.dataframe.columns.DoubleArrayType
import com.jetbrains.bigdatatools.common.data.dataframe.columns.IntArrayType
import com.jetbrains.bigdatatools.common.data.dataframe.columns.LongArrayType
import com.jetbrains.bigdatatools.common.data.dataframe.columns.StringArrayType

class First(columnId: ColumnId) : Aggregator(columnId) {
  companion object {
    fun process(column: Column<*>): Column<*> {
      // The type match fixes T for first; an unmatched type returns the input column itself rather
      // than a new one.
      return when (column.type) {
        is StringArrayType -> first<String>(column)
        is IntArrayType -> first<Int>(column)
        is LongArrayType -> first<Long>(column)
        is DoubleArrayType -> first<Double>(column)
        else -> column
      }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> first(column: Column<*>): Column<T> {
      val arrayColumn = column as ArrayColumn<T>
      val result = ArrayList<T>(column.size)

      for (i in 0 until column.size) {
        // An empty array cell makes first() throw, so every row needs at least one element.
        result.add(arrayColumn[i].first())
      }

      // The array column's type builds the result column, named like "tags(first)".
      return (arrayColumn.type as ArrayColumnType<T>).createDataColumnEncl(column.name + "(first)", result)
    }
  }

  override fun process(dataFrame: DataFrame): Column<*> {
    return process(dataFrame[columnId])
  }
}
