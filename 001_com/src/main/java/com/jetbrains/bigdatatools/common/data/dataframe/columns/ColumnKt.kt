/*
 * Null-aware helpers that read a column's double value, returning null or 0.0 for null cells.
 */
@file:JvmName("ColumnKt")

package com.jetbrains.bigdatatools.common.data.dataframe.columns

inline fun <T> Column<T>?.getDoubleOrNull(index: Int): Double? = if (this == null || this.isNull(index)) null else this.getDouble(index)
inline fun <T> Column<T>.getDoubleOrZero(index: Int): Double = if (isNull(index)) 0.0 else getDouble(index)
