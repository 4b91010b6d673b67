/*
 * Combining with times never mutates: op merges both values and the subclass's create builds a
 * fresh monoid.
 */
package com.jetbrains.bigdatatools.data.dataframe.aggregation

abstract class AbstractMonoid<T>(override val value: T, val op: BinaryOp<T>) : Monoid<T> {
  override fun times(other: T): Monoid<T> {
    return create(op(value, other), op)
  }

  protected abstract fun create(value: T, op: BinaryOp<T>): Monoid<T>
}
