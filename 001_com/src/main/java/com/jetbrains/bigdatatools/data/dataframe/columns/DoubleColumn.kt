/*
 * Column of Doubles in which NaN marks null. It provides null checks, index comparators and a
 * min/max range that is computed once and cached.
 */
package com.jetbrains.bigdatatools.data.dataframe.columns

import kotlin.ranges.ClosedRange

internal class DoubleColumn(name: String, data: MutableList<Double>) : Column<Double>(name, data) {
  override val type: Type<Double>
    get() = RealType

  override fun isNotNull(index: Int): Boolean {
    return !this.data[index].isNaN()
  }

  override fun isNull(index: Int): Boolean {
    return this.data[index].isNaN()
  }

  override fun getDouble(index: Int): Double {
    return this.data[index]
  }

  /**
   * Compares row indices by their values, so callers sort an index order rather than the data;
   * descending just swaps the operands.
   */
  override fun getComparator(descendant: Boolean): Comparator<Int> {
    return if (descendant) {
      object : Comparator<Int> {
        override fun compare(i1: Int, i2: Int): Int {
          return get(i2).compareTo(get(i1))
        }
      }
    }
    else {
      object : Comparator<Int> {
        override fun compare(i1: Int, i2: Int): Int {
          return get(i1).compareTo(get(i2))
        }
      }
    }
  }

  override val isNumerical: Boolean = true

  /**
   * Set on the first range read and returned afterwards without rescanning data.
   */
  private var lazyRange: ClosedRange<Double>? = null

  override val range: ClosedRange<Double>
    get() {
      lazyRange?.let {
        return it
      }

      // Seeded with the extremes so the first non-NaN value replaces both. Empty or all-NaN data
      // yields MAX_VALUE..-MAX_VALUE, with start above end.
      var min = Double.MAX_VALUE
      var max = -Double.MAX_VALUE

      for (i in data.indices) {
        if (data[i].isNaN()) {
          continue
        }
        //todo: Add check if we store more ranges
        if (min > data[i]) {
          min = data[i]
        }
        if (max < data[i]) {
          max = data[i]
        }
      }

      val range = min..max
      lazyRange = range
      return range
    }

  override fun iterator(): Iterator<Double> {
    return data.iterator()
  }
}
