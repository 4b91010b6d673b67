/*
 * Stores rows of Int lists as an array column. Cells are widened to Double on read, and
 * Int.MIN_VALUE marks a missing cell.
 */
package com.jetbrains.bigdatatools.data.dataframe.columns

internal class IntArrayColumn(name: String, data: MutableList<MutableList<Int>>) : ArrayColumn<Int>(name, data) {
  override val type: IntArrayType = IntArrayType

  override fun getDoubleValue(rowIndex: Int, columnIndex: Int): Double {
    return data[rowIndex][columnIndex].toDouble()
  }

  override fun hasDoubleValue(rowIndex: Int, columnIndex: Int): Boolean {
    return data[rowIndex][columnIndex] != Int.MIN_VALUE
  }
}
