/*
 * Stores rows of Long lists as an array column. Cells are widened to Double on read, and
 * Long.MIN_VALUE marks a missing cell.
 */
package com.jetbrains.bigdatatools.data.dataframe.columns

internal class LongArrayColumn(name: String, data: MutableList<MutableList<Long>>) : ArrayColumn<Long>(name, data) {
  override val type: LongArrayType = LongArrayType

  override fun getDoubleValue(rowIndex: Int, columnIndex: Int): Double {
    return data[rowIndex][columnIndex].toDouble()
  }

  override fun hasDoubleValue(rowIndex: Int, columnIndex: Int): Boolean {
    return data[rowIndex][columnIndex] != Long.MIN_VALUE
  }
}
