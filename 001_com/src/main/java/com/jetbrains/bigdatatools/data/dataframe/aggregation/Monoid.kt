/*
 * Wraps a value that combines with another value through times.
 */
package com.jetbrains.bigdatatools.data.dataframe.aggregation

interface Monoid<T> {
  val value: T
  operator fun times(other: T): Monoid<T>
}
