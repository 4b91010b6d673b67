/*
 * Column whose cells are lists of mixed values, typed as CompositeType, with a range of 0..size by
 * row count.
 */
package com.jetbrains.bigdatatools.common.data.dataframe.columns

class CompositeColumn(name: String, data: List<List<Any>>) : Column<List<*>>(name, data) {
  override val type: Type<List<*>>
    get() = CompositeType

  override val range: ClosedRange<Double>
    get() = 0.0..size.toDouble()

  override fun iterator(): Iterator<List<*>> = data.iterator()

  /**
   * Composite rows are never reported as null, so isNotNull is always true.
   */
  override fun isNull(index: Int): Boolean = false
  override fun isNotNull(index: Int): Boolean = !isNull(index)

  override fun getComparator(descendant: Boolean): Comparator<Int> {
    TODO("Not yet implemented")
  }

  override fun getDouble(index: Int): Double {
    TODO("Not yet implemented")
  }
}
