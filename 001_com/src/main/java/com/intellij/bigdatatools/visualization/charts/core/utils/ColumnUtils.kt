/*
 * Formats single dataframe cells as text and tests whether a numeric column never decreases. Array
 * cells become bracketed lists, with an element formatter chosen by the array type. Scalar cells
 * use toString.
 */
package com.intellij.bigdatatools.visualization.charts.core.utils

import com.jetbrains.bigdatatools.common.data.dataframe.columns.Column
import com.jetbrains.bigdatatools.common.data.dataframe.columns.DoubleArrayType
import com.jetbrains.bigdatatools.common.data.dataframe.columns.IntArrayType
import com.jetbrains.bigdatatools.common.data.dataframe.columns.LongArrayType
import com.jetbrains.bigdatatools.common.data.dataframe.columns.StringArrayType

object ColumnUtils {

  // MIN_VALUE and NaN elements stand for missing values and are shown as "null"
  private val intToString = { v: Any -> if (v == Int.MIN_VALUE) "null" else v.toString() }

  private val longToString = { v: Any -> if (v == Long.MIN_VALUE) "null" else v.toString() }

  private val doubleToString = { v: Any -> if (v == Double.NaN) "null" else v.toString() }

  private val stringToString = { v: Any -> v.toString() }

  fun getReadableValue(column: Column<*>, i: Int): String =
    if (column.type.isArray) {
      // A null array cell shows as "[null]" rather than an empty list.
      if (column.isNull(i))
        "[null]"
      else {
        // Other array types get a null transform, so joinToString falls back to its default
        // element conversion. limit -1 means the list is never truncated.
        val transform = when (column.type) {
          is StringArrayType -> stringToString
          is IntArrayType -> intToString
          is LongArrayType -> longToString
          is DoubleArrayType -> doubleToString
          else -> null
        }

        (column[i] as Iterable<Any>).joinToString(prefix = "[", separator = ", ", postfix = "]", limit = -1, truncated = "...",
                                                  transform = transform)
      }
    }
    else
      column[i].toString()

  /**
   * True for a numerical column whose non-null values never decrease.
   */
  fun isColumnOrdered(column: Column<*>): Boolean {
    // Empty and single-row columns count as unordered. A column of two or more cells that are all
    // null counts as ordered.
    if (!column.isNumerical() || column.size < 2) return false
    var previous: Double? = null
    for (i in 0 until column.size) {
      // Nulls are skipped, so each value is compared with the last non-null one. For example, [2,
      // null, 1] returns false and [1, null, 1, 3] returns true.
      if (column.isNull(i)) continue
      val value = column.getDouble(i)
      if (previous != null && value < previous) return false
      previous = value
    }
    return true
  }
}
