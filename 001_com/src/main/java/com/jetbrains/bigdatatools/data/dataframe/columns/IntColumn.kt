/*
 * Column of Ints that uses Int.MIN_VALUE as its null marker, matching IntegerType.nullValue. It
 * offers null checks, Double access, index comparators and a cached range widened to Double.
 */
package com.jetbrains.bigdatatools.data.dataframe.columns

import kotlin.ranges.ClosedRange

internal class IntColumn(name: String, data: MutableList<Int>) : Column<Int>(name, data) {
  override val type: Type<Int>
    get() = IntegerType

  override fun isNotNull(index: Int): Boolean {
    return this.data[index] != Int.MIN_VALUE
  }

  override fun isNull(index: Int): Boolean {
    return this.data[index] == Int.MIN_VALUE
  }

  override fun getDouble(index: Int): Double {
    return this.data[index].toDouble()
  }

  /**
   * Orders row indices by their values; descending swaps the operands, so sorting indices gives a
   * row order without moving data.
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

  override fun iterator(): Iterator<Int> {
    return data.iterator()
  }

  /**
   * Cached on the first range read; later reads skip the scan.
   */
  private var lazyRange: ClosedRange<Double>? = null

  override val range: ClosedRange<Double>
    get() {
      lazyRange?.let {
        return it
      }

      // Int.MIN_VALUE entries are skipped as null, so 3, null, -2 gives -2.0..3.0. Empty or
      // all-null data gives Int.MAX_VALUE..Int.MIN_VALUE, with start above end.
      var min = Int.MAX_VALUE
      var max = Int.MIN_VALUE

      for (i in data.indices) {
        if (data[i] == Int.MIN_VALUE) {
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

      val range = (min.toDouble()..max.toDouble())
      lazyRange = range
      return range
    }
}
