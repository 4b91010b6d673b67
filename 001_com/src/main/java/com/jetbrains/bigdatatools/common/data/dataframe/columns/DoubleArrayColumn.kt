/*
 * Array column of Double lists; an element counts as having a value unless it is NaN.
 */
package com.jetbrains.bigdatatools.common.data.dataframe.columns

class DoubleArrayColumn(name: String, data: List<List<Double>>) : ArrayColumn<Double>(name, data) {
  override val type = DoubleArrayType


  override fun getDoubleValue(rowIndex: Int, columnIndex: Int) = data[rowIndex][columnIndex]

  override fun hasDoubleValue(rowIndex: Int, columnIndex: Int) = !data[rowIndex][columnIndex].isNaN()
}
