/*
 * Base for typed data-frame columns backed by a list; subclasses supply null checks, sorting and
 * the double projection used for ranges.
 */
package com.jetbrains.bigdatatools.common.data.dataframe.columns

abstract class Column<T>(val name: String, protected val data: List<T>) : Iterable<T> {

  abstract val type: Type<T>

  /**
   * Fixed at construction from the backing list's size.
   */
  val size = data.size

  private var isNumerical: Boolean = false

  open fun isNumerical() = isNumerical

  fun toList(): List<T> = data

  operator fun get(index: Int): T = data[index]

  abstract fun isNotNull(index: Int): Boolean

  abstract fun isNull(index: Int): Boolean

  abstract fun getComparator(descendant: Boolean): Comparator<Int>

  abstract fun getDouble(index: Int): Double

  abstract val range: ClosedRange<Double>

  fun <T> cast(): Column<T> = this as Column<T>
}
