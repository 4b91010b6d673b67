/*
 * Computes, for each row of a numeric array column, the mean absolute deviation from the row mean,
 * ignoring elements equal to the element type's null placeholder. The instance method fetches its
 * column from a DataFrame and passes it to the companion's process. That method rejects string
 * arrays, chooses the placeholder by element type and calls aggregate, while other column types
 * are returned unchanged. Aggregated results always come back as a DoubleColumn suffixed "(mad)".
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
import kotlin.math.abs
import com.jetbrains.bigdatatools.data.dataframe.aggregation.Aggregator

class Mad(columnId: ColumnId) : Aggregator(columnId) {
  override fun process(dataFrame: DataFrame): Column<*> {
    return process(dataFrame[columnId])
  }

  companion object {
    /**
     * Returns false only for string arrays; non-array columns pass, and process then returns them
     * unchanged.
     */
    fun supports(column: Column<*>): Boolean {
      return column.type.let { it !is StringArrayType }
    }

    private fun aggregate(column: Column<*>, nullValue: Number): DoubleColumn {
      val vector: MutableList<Double> = ArrayList(column.size)
      for (values in column) {
        val numbers = values as List<Number?>
        // compute mean discarding nulls.
        var sum: Double? = null
        var n = 0
        for (number in numbers) {
          // Elements equal to the placeholder are left out of both the sum and the count n.
          if (nullValue != number) {
            n++
            sum = if (sum == null) number!!.toDouble() else sum + number!!.toDouble()
          }
        }
        sum = sum?.div(n) ?: RealType.nullValue.toDouble()
        // compute mad
        if (sum == RealType.nullValue.toDouble()) {
          vector.add(RealType.nullValue.toDouble())
        } else {
          var mad = 0.0
          n = 0
          for (number in numbers) {
            if (nullValue != number) {
              // Example: the row [1, 3, placeholder, 8] has mean 4 and deviations 3, 1 and 4, so
              // it yields 8 / 3 ≈ 2.667.
              mad += abs(number!!.toDouble() - sum)
              n++
            }
          }
          if (n == 0) vector.add(RealType.nullValue.toDouble())
          else vector.add(mad / n)
        }
      }
      return DoubleColumn(column.name + "(mad)", vector)
    }

    fun process(column: Column<*>): Column<*> {
      val columnType = column.type
      if (columnType is StringArrayType) {
        throw Exception("Cannot apply Mad to string-typed column " + column.name)
      } else if (columnType is IntArrayType) {
        return aggregate(column, IntegerType.nullValue)
      } else if (columnType is LongArrayType) {
        return aggregate(column, LongType.nullValue)
      } else if (columnType is DoubleArrayType) {
        return aggregate(column, RealType.nullValue)
      }
      return column
    }
  }
}
