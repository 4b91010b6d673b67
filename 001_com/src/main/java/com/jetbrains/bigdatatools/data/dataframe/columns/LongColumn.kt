/*
 * Column of Longs that uses Long.MIN_VALUE as its null marker, matching LongType.nullValue. It
 * offers null checks, Double access, comparators over row indices and a lazily cached range
 * converted to Double.
 */
package com.jetbrains.bigdatatools.data.dataframe.columns

import kotlin.ranges.ClosedRange

internal class LongColumn(name: String, data: MutableList<Long>) : Column<Long>(name, data) {
  override val type: Type<Long>
    get() = LongType

  override fun isNotNull(index: Int): Boolean {
    return this.data[index] != Long.MIN_VALUE
  }

  override fun isNull(index: Int): Boolean {
    return this.data[index] == Long.MIN_VALUE
  }

  override fun getDouble(index: Int): Double {
    return this.data[index].toDouble()
  }

  /**
   * Compares explicitly rather than with compareTo; descending returns 1 when v1 < v2, so larger
   * values come first. The comparator orders row indices, not the values themselves.
   */
  override fun getComparator(descendant: Boolean): Comparator<Int> {
    return if (descendant) {
      object : Comparator<Int> {
        override fun compare(i1: Int, i2: Int): Int {
          val v1 = this@LongColumn[i1]
          val v2 = this@LongColumn[i2]
          return if (v1 < v2) 1 else if (v1 == v2) 0 else -1
        }
      }
    }
    else {
      object : Comparator<Int> {
        override fun compare(i1: Int, i2: Int): Int {
          val v1 = this@LongColumn[i1]
          val v2 = this@LongColumn[i2]
          return if (v1 < v2) -1 else if (v1 == v2) 0 else 1
        }
      }
    }
  }

  override val isNumerical: Boolean = true

  override fun iterator(): Iterator<Long> {
    return data.iterator()
  }

  /**
   * Filled on the first range read, then returned without rescanning.
   */
  private var lazyRange: ClosedRange<Double>? = null

  override val range: ClosedRange<Double>
    get() {
      lazyRange?.let {
        return it
      }

      var min = Long.MAX_VALUE
      var max = Long.MIN_VALUE

      for (i in data.indices) {
        if (data[i] == Long.MIN_VALUE) {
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
