/*
 * Read-only named column over a list of cells. Its size is fixed from the list when the column is
 * built, and subclasses supply the type, null checks, ordering, numeric values and range.
 */
package com.jetbrains.bigdatatools.data.dataframe.columns

abstract class Column<out T>(val name: String, protected val data: List<T>) : Iterable<T> {
  val size = data.size

  abstract val type: Type<T>

  var isNumerical = false
    private set

  fun toList() = data

  operator fun get(index: Int) = data[index]

  abstract fun isNotNull(index: Int): Boolean

  abstract fun isNull(index: Int): Boolean

  abstract fun getComparator(descendant: Boolean): Comparator<Int>

  abstract fun getDouble(index: Int): Double

  fun <R> cast() = this as Column<R>

  abstract fun getRange(): ClosedRange<Double>

  /**
   * Iteration fails unless a subclass overrides this, as ArrayColumn and CompositeColumn do.
   */
  override fun iterator(): Iterator<T> = throw UnsupportedOperationException("Operation is not supported for read-only collection")
}
