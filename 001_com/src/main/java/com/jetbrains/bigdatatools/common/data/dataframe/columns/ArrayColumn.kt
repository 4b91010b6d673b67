/*
 * Base for columns whose cells are lists of values; subclasses give access to single elements by
 * row and column index.
 */
package com.jetbrains.bigdatatools.common.data.dataframe.columns

abstract class ArrayColumn<T>(name: String, data: List<List<T>>) : Column<List<T>>(name, data) {

  override fun isNotNull(index: Int) = data[index] != null
  override fun isNull(index: Int) = data[index] == null

  override val range: ClosedRange<Double>
    get() = 0.0..size.toDouble()

  abstract fun getDoubleValue(rowIndex: Int, columnIndex: Int): Double

  /**
   * Each row's double is its own index, matching the 0..size range, so rows are placed by
   * position.
   */
  override fun getDouble(index: Int): Double = index.toDouble()

  override fun iterator(): Iterator<List<T>> = data.iterator()

  override fun getComparator(descendant: Boolean): Comparator<Int> = throw Exception("Should not be called")

  abstract fun hasDoubleValue(rowIndex: Int, columnIndex: Int): Boolean
}
