/*
 * Computes a per-row standard deviation for array-typed columns: each row's list goes to
 * Var.variance with the element type's null value, and the square root of that variance is
 * collected into a new double column. Aggregator.process looks up the column by id and delegates
 * to the companion process.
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
import com.jetbrains.bigdatatools.common.data.dataframe.columns.StringArrayType
import com.jetbrains.bigdatatools.data.dataframe.aggregation.Aggregator

internal class Std(columnId: ColumnId) : Aggregator(columnId) {
  override fun process(dataFrame: DataFrame): Column<*> = process(dataFrame[columnId])

  companion object {

    // Only string array columns are rejected; any other type passes, including non-array types
    // that process returns unchanged.
    fun supports(column: Column<*>): Boolean = column.type !is StringArrayType

    // Picks the null value by element type so that Var.variance can recognise missing elements.
    fun process(column: Column<*>): Column<*> =
      when (column.type) {
        is StringArrayType -> throw Exception("Cannot apply Std to string-typed column ${column.name}")
        is IntArrayType -> std(column, IntegerType.nullValue)
        is LongArrayType -> std(column, LongType.nullValue)
        is DoubleArrayType -> std(column, RealType.nullValue)
        else -> column
      }

    @Suppress("UNCHECKED_CAST")
    private fun <T : Number> std(column: Column<*>, nullValue: T): DoubleColumn {
      val res = ArrayList<Double>(column.size)
      for (row in column) {
        val variance = Var.variance(row as List<Int>, nullValue)
        // A null variance stays null instead of being passed to sqrt
        res.add(if (variance == RealType.nullValue.toDouble()) RealType.nullValue.toDouble() else Math.sqrt(variance))
      }
      // Keeps one value per input row, in order, and appends a (std) suffix, so ages becomes
      // ages(std).
      return DoubleColumn(column.name + "(std)", res)
    }
  }
}
