/*
 * Array column of Long lists read by row and position, where an element equal to Long.MIN_VALUE
 * counts as missing for hasDoubleValue.
 */
package com.jetbrains.bigdatatools.common.data.dataframe.columns

class LongArrayColumn(name: String, data: List<List<Long>>) : ArrayColumn<Long>(name, data) {
  override val type = LongArrayType

  override fun getDoubleValue(rowIndex: Int, columnIndex: Int): Double {
    return data[rowIndex][columnIndex].toDouble()
  }

  override fun hasDoubleValue(rowIndex: Int, columnIndex: Int): Boolean {
    return data[rowIndex][columnIndex] != Long.MIN_VALUE
  }
}
