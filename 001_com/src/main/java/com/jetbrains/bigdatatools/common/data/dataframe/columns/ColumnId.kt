/*
 * Identifies a column by name and position; equality needs both to match, while the hash uses only
 * the index, and toString gives the bare name.
 */
package com.jetbrains.bigdatatools.common.data.dataframe.columns

data class ColumnId(val name: String, val index: Int) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as ColumnId

    if (index != other.index) return false
    return (name == other.name)
  }

  override fun hashCode(): Int = index.hashCode()

  override fun toString(): String {
    return name
  }
}
