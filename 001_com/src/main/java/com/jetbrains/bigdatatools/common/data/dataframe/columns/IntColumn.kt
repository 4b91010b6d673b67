/*
 * Numeric column over Ints that uses Int.MIN_VALUE as its missing-value marker for null checks and
 * for the range. The range is found in one pass over the non-marker values, converted to Double
 * and cached after the first read.
 */
package com.jetbrains.bigdatatools.common.data.dataframe.columns

class IntColumn(name: String, data: List<Int>) : Column<Int>(name, data) {
  private val isNumerical = true
  private var lazyRange: ClosedRange<Double>? = null

  @Suppress("UNCHECKED_CAST")
  override val type get() = IntegerType as Type<Int>

  override fun isNumerical(): Boolean = isNumerical

  override fun isNotNull(index: Int) = data[index] != Int.MIN_VALUE

  override fun isNull(index: Int) = data[index] == Int.MIN_VALUE

  override fun getDouble(index: Int) = data[index].toDouble()

  override fun getComparator(descendant: Boolean): Comparator<Int> {
    return if (descendant) {
      Comparator { i1, i2 -> get(i2).compareTo(get(i1)) }
    }
    else {
      Comparator { i1, i2 -> get(i1).compareTo(get(i2)) }
    }
  }

  /**
   * Skipping the marker keeps missing cells out of the bounds, so [3, MIN_VALUE, 7] gives
   * 3.0..7.0. An empty or all-missing list leaves MAX_VALUE..MIN_VALUE, which is empty.
   */
  override val range: ClosedRange<Double> get() {
    if (lazyRange != null) return lazyRange!!

    var min: Int = Int.MAX_VALUE
    var max: Int = Int.MIN_VALUE
    for (i in data.indices) {
      if (data[i] != Int.MIN_VALUE) {
        if (min > data[i])
          min = data[i]
        if (max < data[i])
          max = data[i]
      }
    }
    lazyRange = min.toDouble()..max.toDouble()
    return lazyRange!!
  }

  override fun iterator(): Iterator<Int> {
    return data.iterator()
  }
}
