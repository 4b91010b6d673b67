/*
 * Base for columns whose cells are lists, such as the rows Prod multiplies. No cell is ever
 * reported null, and the range spans 0 to the row count.
 */
package com.jetbrains.bigdatatools.data.dataframe.columns

abstract class ArrayColumn<T>(name: String, data: List<List<T>>) : Column<List<T>>(name, data) {
  override fun isNotNull(index: Int) = true
  override fun isNull(index: Int) = false
  override fun getDouble(index: Int) = index.toDouble()
  abstract fun getDoubleValue(rowIndex: Int, columnIndex: Int): Double
  abstract fun hasDoubleValue(rowIndex: Int, columnIndex: Int): Boolean

  override fun getComparator(descendant: Boolean): Comparator<Int> = throw Exception("Should not be called")

  override fun getRange() = 0.0..size.toDouble()

  override fun iterator() = data.iterator()
}
