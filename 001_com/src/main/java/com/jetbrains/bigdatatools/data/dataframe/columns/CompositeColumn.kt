/*
 * Column of mixed-type row lists tied to CompositeType. No cell ever counts as null, and its range
 * runs from 0 to the row count, so three rows give 0.0..3.0.
 */
package com.jetbrains.bigdatatools.data.dataframe.columns

class CompositeColumn(name: String, data: List<List<Any?>>) : Column<List<Any?>>(name, data) {
  override val type: Type<List<Any?>>
    get() = CompositeType as Type<List<Any?>>

  override fun isNotNull(index: Int): Boolean {
    return !isNull(index)
  }

  override fun isNull(index: Int): Boolean {
    return false
  }

  override fun getComparator(descendant: Boolean): Comparator<Int> {
    TODO("Not yet implemented")
  }

  override fun getDouble(index: Int): Double {
    TODO("Not yet implemented")
  }

  override fun getRange(): ClosedRange<Double> = 0.0..size.toDouble()

  override fun iterator(): Iterator<List<Any?>> {
    return data.iterator()
  }
}
