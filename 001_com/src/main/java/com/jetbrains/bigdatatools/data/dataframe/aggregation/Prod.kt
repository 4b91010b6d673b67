/*
 * Multiplies the elements of each row of an int, long or double array column into one value per
 * row. The instance process fetches the column by its id and hands it to the companion, which
 * picks a starting unit by element type and runs the shared prod loop.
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

/**
 * Computes the product of each row of a numeric array column
 */
class Prod(columnId: ColumnId) : Aggregator(columnId) {
  override fun process(dataFrame: DataFrame): Column<*> {
    return process(dataFrame[columnId])
  }

  companion object {
    /**
     * Only string array columns are rejected, so every other column type passes this check.
     */
    fun supports(column: Column<*>) = column.type !is StringArrayType

    /**
     * A column of any other type comes back unchanged; for example, a string array column is
     * returned as is.
     */
    fun process(column: Column<*>): Column<*> = when (column.type) {
      is IntArrayType -> column.prod(1)
      is LongArrayType -> column.prod(1L)
      is DoubleArrayType -> column.prod(1.0)
      else -> column
    }

    private inline fun <T : Number> Column<*>.prod(unit: T): Column<T> {
      val column = this as ArrayColumn<T>
      val result = ArrayList<T>(column.size)
      for (i in 0 until column.size) {
        // The accumulator is rebuilt from unit for each row, so one row's product never carries
        // into the next.
        var res = unit.monoid(NumberOp.TIMES)
        for (value in column[i]) {
          res = res.times(value)
        }
        result.add(res.value)
      }
      // The result is named after the source column; for example, column "x" gives "x(prod)".
      return (column.type as ArrayColumnType<T>).createDataColumnEncl("$name(prod)", result)
    }

  }
}
