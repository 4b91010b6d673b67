/*
 * Reduces each row of an array column to a single value. Number rows are folded with a PLUS monoid
 * that starts from a zero of the element type, and string rows are joined with commas.
 * Aggregator.process looks up the column by id, and the companion process dispatches on the column
 * type, returning non-array columns unchanged.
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
import com.jetbrains.bigdatatools.data.dataframe.aggregation.NumberOp
import com.jetbrains.bigdatatools.data.dataframe.aggregation.monoid

internal class Sum(columnId: ColumnId) : Aggregator(columnId) {
  override fun process(dataFrame: DataFrame): Column<*> = process(dataFrame[columnId])

  companion object {
    @Suppress("UNCHECKED_CAST")
    fun process(column: Column<*>): Column<*> =
      when (column.type) {
        is StringArrayType -> {
          // String rows are concatenated, not added, so a row of a and b becomes the text "a, b".
          StringColumn(column.name + "(sum)", column.map { (it as ArrayList<String>).joinToString(", ") })
        }
        is IntArrayType -> sum(column, 0, IntegerType.nullValue)
        is LongArrayType -> {
          sum(column, 0L, LongType.nullValue)
        }
        is DoubleArrayType -> sum(column, 0.0, RealType.nullValue)
        else -> column
      }

    @Suppress("UNCHECKED_CAST")
    private fun <T : Number> sum(column: Column<*>, unit: T, nullValue: T): Column<T> {
      val arrayColumn = column as ArrayColumn<T>
      val result = ArrayList<T>(column.size)
      for (row in arrayColumn) {
        var res = unit.monoid(NumberOp.PLUS)
        // Records whether any element was counted, so a row that is empty or holds only nulls is
        // not reported as unit.
        var hasNotNullValues = false
        for (value in row) {
          if (value != nullValue) {
            // Null elements never reach the monoid's operation.
            res = res.times(value)
            hasNotNullValues = true
          }
        }
        // Rows holding only null values sum to the null value
        result.add(if (hasNotNullValues) res.value else nullValue)
      }
      // The array type builds the matching scalar column, named with a (sum) suffix.
      return (arrayColumn.type as ArrayColumnType<T>).createDataColumnEncl(column.name + "(sum)", result)
    }
  }
}
