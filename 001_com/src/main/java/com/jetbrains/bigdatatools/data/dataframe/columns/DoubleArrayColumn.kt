/*
 * Stores rows of Double lists as a DoubleArrayType column. It reads cells directly and treats a
 * NaN cell as missing.
 */
package com.jetbrains.bigdatatools.data.dataframe.columns

internal class DoubleArrayColumn(name: String, data: MutableList<MutableList<Double>>) : ArrayColumn<Double>(name, data) {
  override val type: DoubleArrayType = DoubleArrayType

  override fun getDoubleValue(rowIndex: Int, columnIndex: Int): Double {
    return data[rowIndex][columnIndex]
  }

  override fun hasDoubleValue(rowIndex: Int, columnIndex: Int): Boolean {
    return !data[rowIndex][columnIndex].isNaN()
  }
}
