/*
 * Array column of Int lists whose elements are read as doubles by row and position, with
 * Int.MIN_VALUE marking a missing element.
 */
package com.jetbrains.bigdatatools.common.data.dataframe.columns

class IntArrayColumn(name: String, data: List<List<Int>>) : ArrayColumn<Int>(name, data) {
  override val type = IntArrayType

  override fun getDoubleValue(rowIndex: Int, columnIndex: Int): Double {
    return data[rowIndex][columnIndex].toDouble()
  }

  override fun hasDoubleValue(rowIndex: Int, columnIndex: Int): Boolean {
    return data[rowIndex][columnIndex].toDouble() != Int.MIN_VALUE.toDouble()
  }
}
