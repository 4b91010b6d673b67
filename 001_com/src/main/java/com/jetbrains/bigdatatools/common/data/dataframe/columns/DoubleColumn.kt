/*
 * Wraps a list of doubles as a numeric column in which NaN marks a missing value. Null checks and
 * numeric reads work by row index, and comparators order row indices by value. The range skips NaN
 * and is computed once, then cached in lazyRange.
 */
package com.jetbrains.bigdatatools.common.data.dataframe.columns

class DoubleColumn(name: String, data: List<Double>) : Column<Double>(name, data) {
  private val isNumerical = true
  private var lazyRange: ClosedRange<Double>? = null

  @Suppress("UNCHECKED_CAST")
  override val type get() = RealType as Type<Double>

  override fun isNumerical(): Boolean = isNumerical

  override fun isNotNull(index: Int) = !data[index].isNaN()

  override fun isNull(index: Int) = data[index].isNaN()

  override fun getDouble(index: Int) = data[index]

  /**
   * The descending comparator swaps the arguments, so index 2 holding 5.0 sorts before index 0
   * holding 1.0.
   */
  override fun getComparator(descendant: Boolean): Comparator<Int> {
    return if (descendant) {
      Comparator { i1, i2 -> get(i2).compareTo(get(i1)) }
    }
    else {
      Comparator { i1, i2 -> get(i1).compareTo(get(i2)) }
    }
  }

  override val range: ClosedRange<Double> get() {
    if (lazyRange != null) return lazyRange!!

    // If the list is empty or all NaN, the bounds stay at MAX_VALUE and -MAX_VALUE, which gives an
    // empty range.
    var min: Double = Double.MAX_VALUE
    var max: Double = -Double.MAX_VALUE
    for (i in data.indices) {
      if (!data[i].isNaN()) {
        if (min > data[i])
          min = data[i]
        if (max < data[i])
          max = data[i]
      }
    }
    lazyRange = min..max
    return lazyRange!!
  }

  override fun iterator(): Iterator<Double> {
    return data.iterator()
  }
}
