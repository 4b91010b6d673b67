/*
 * Null-tolerant numeric readers: a missing column or a null cell yields null, or 0.0 in the zero
 * variant.
 */
@file:JvmName("ColumnKt")

package com.jetbrains.bigdatatools.data.dataframe.columns

inline fun <T> Column<T>?.getDoubleOrNull(index: Int): Double? = if (this == null || isNull(index)) {
  null
}
else {
  getDouble(index)
}

inline fun <T> Column<T>.getDoubleOrZero(index: Int): Double = if (isNull(index)) 0.0 else getDouble(index)
