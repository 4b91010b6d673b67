/*
 * Aggregation helpers: string min and max skip null entries, genericSum widens every number to
 * Double, and prod folds the values through a monoid seeded with the given unit.
 */
package com.jetbrains.bigdatatools.data.dataframe.aggregation

fun ArrayList<String>.min(): String? {
  var min: String? = null
  for (i in indices) {
    // Null slots are skipped, so an empty or all-null list yields null.
    min = if (this[i] == null) min else if (min == null) this[i] else if (this[i]!! < min) this[i] else min
  }
  return min
}

fun ArrayList<String>.max(): String? {
  var max: String? = null
  for (i in indices) {
    max = if (this[i] == null) max else if (max == null) this[i] else if (this[i]!! > max) this[i] else max
  }
  return max
}

fun Iterable<Number>.genericSum(): Double {
  return this.map { it.toDouble() }.sum()
}

@Suppress("UNCHECKED_CAST")
inline fun <T : Number> Iterable<T>.prod(unit: T, op: NumberOp): T {
  val monoid: Monoid<Number> = unit.monoid(op) as Monoid<Number>

  return this.fold(monoid, { m: Monoid<Number>, x: Number -> m * x }).value as T
}
