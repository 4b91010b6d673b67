/*
 * Computes a per-row population variance for array-typed columns of a data frame. The aggregator
 * looks up its column by id, and the companion dispatches on the column's array element type,
 * turning each row's list into one Double in a new DoubleColumn. String arrays are rejected, and
 * columns of any other type pass through unchanged.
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

internal class Var(columnId: ColumnId) : Aggregator(columnId) {

  override fun process(dataFrame: DataFrame): Column<*> = process(dataFrame[columnId])

  companion object {
    // Mirrors the rejection in process, so callers can check a column before aggregating it.
    fun supports(column: Column<*>): Boolean = column.type !is StringArrayType

    // Population variance over the non-null elements; the real null value if there are none.
    fun <T : Number> variance(array: List<T>, nullValue: T): Double {
      // Two passes: this one sums and counts elements that differ from nullValue to get the mean,
      // and the next sums squared deviations from that mean.
      var average = 0.0
      var size = 0
      for (p in array) if (p != nullValue) {
        average += p.toDouble()
        size += 1
      }

      if (size == 0) return RealType.nullValue!!
      average /= size

      var variance = 0.0
      for (p in array) if (p != nullValue) {
        variance += (p.toDouble() - average) * (p.toDouble() - average)
      }
      // Divides by the count, not count minus one; for row [1, 2, 3] the mean is 2 and the squared
      // deviations sum to 2, giving about 0.667.
      return variance.toDouble() / size
    }

    fun process(column: Column<*>): Column<*> {
      val type = column.type

      return when {
        type is StringArrayType -> throw Exception("Cannot apply Var to string-typed column ${column.name}")

        type is IntArrayType -> variance(column, IntegerType.nullValue!!)

        type is LongArrayType -> variance(column, LongType.nullValue!!)

        type is DoubleArrayType -> variance(column, RealType.nullValue!!)

        else -> column
      }
    }

    private inline fun <T : Number> variance(column: Column<*>, nullValue: T) =
      DoubleColumn("${column.name}(var)", column.map { variance(it as List<T>, nullValue) })
  }
}
