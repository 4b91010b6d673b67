/*
 * Identifies a column by its name and position; two ids are equal only when both match.
 */
package com.jetbrains.bigdatatools.data.dataframe.columns

data class ColumnId(val name: String, val index: Int) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as ColumnId

    if (index != other.index) return false
    if (name != other.name) return false

    return true
  }

  override fun hashCode(): Int {
    // Hashing by index alone stays consistent with equals: ids ("a",1) and ("b",1) share a hash
    // but are not equal.
    return index
  }

  override fun toString(): String {
    return name
  }
}
