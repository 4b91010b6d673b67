/*
 * Numeric column over Longs that treats Long.MIN_VALUE as missing for null checks and the range.
 * It builds index comparators for sorting, and it caches the min..max of the non-missing values in
 * lazyRange on first read.
 */
package com.jetbrains.bigdatatools.common.data.dataframe.columns

class LongColumn(name: String, data: List<Long>) : Column<Long>(name, data) {
  private val isNumerical = true
  private var lazyRange: ClosedRange<Double>? = null

  @Suppress("UNCHECKED_CAST")
  override val type get() = LongType as Type<Long>

  override fun isNumerical(): Boolean = isNumerical

  override fun isNotNull(index: Int) = data[index] != Long.MIN_VALUE

  override fun isNull(index: Int) = data[index] == Long.MIN_VALUE

  override fun getDouble(index: Int) = data[index].toDouble()

  override fun getComparator(descendant: Boolean): Comparator<Int> {
    return if (descendant) {
      Comparator { i1, i2 -> get(i2).compareTo(get(i1)) }
    }
    else {
      Comparator { i1, i2 -> get(i1).compareTo(get(i2)) }
    }
  }

  override val range: ClosedRange<Double> get() {
    if (lazyRange != null)
      return lazyRange!!

    // For [4, MIN_VALUE, -2] the range is -2.0..4.0. An empty or all-missing list leaves
    // MAX_VALUE..MIN_VALUE, which is empty.
    var min: Long = Long.MAX_VALUE
    var max: Long = Long.MIN_VALUE
    for (i in data.indices) {
      if (data[i] != Long.MIN_VALUE) {
        if (min > data[i])
          min = data[i]
        if (max < data[i])
          max = data[i]
      }
    }
    // Longs beyond 2^53 in magnitude may round when turned into Double.
    lazyRange = min.toDouble()..max.toDouble()
    return lazyRange!!
  }

  override fun iterator(): Iterator<Long> {
    return data.iterator()
  }
}
