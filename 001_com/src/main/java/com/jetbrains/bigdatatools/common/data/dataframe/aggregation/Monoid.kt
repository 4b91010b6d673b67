/*
 * Declares a value that combines with another value through times.
 */
package com.jetbrains.bigdatatools.common.data.dataframe.aggregation

interface Monoid<T : Any> {
  val value: T
  operator fun times(other: T): Monoid<T>
}
