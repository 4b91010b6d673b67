/*
 * Array column of strings with no numeric view: hasDoubleValue always answers false, and
 * getDoubleValue throws.
 */
package com.jetbrains.bigdatatools.common.data.dataframe.columns

class StringArrayColumn(name: String, data: List<List<String>>) : ArrayColumn<String>(name, data) {
  override val type = StringArrayType

  override fun getDoubleValue(rowIndex: Int, columnIndex: Int): Double {
    throw (Exception("Should not be called"))
  }

  override fun hasDoubleValue(rowIndex: Int, columnIndex: Int): Boolean {
    return false
  }
}
