/*
 * Wraps a boxed number in a monoid, choosing the Int, Long or Double implementation by its runtime
 * type and a multiply or add lambda by op, which defaults to multiplication. Any other Number
 * subtype throws UnsupportedOperationException.
 */
@file:JvmName("MonoidKt")

package com.jetbrains.bigdatatools.data.dataframe.aggregation

fun <T : Number> T.monoid(op: NumberOp = NumberOp.TIMES): Monoid<T> {
  return when (this) {
    is Int -> {
      IntMonoid(this, when (op) {
        NumberOp.TIMES -> { a, b -> a * b }
        NumberOp.PLUS -> { a, b -> a + b }
      })
    }
    is Long -> {
      LongMonoid(this, when (op) {
        NumberOp.TIMES -> { a, b -> a * b }
        NumberOp.PLUS -> { a, b -> a + b }
      })
    }
    is Double -> {
      DoubleMonoid(this, when (op) {
        NumberOp.TIMES -> { a, b -> a * b }
        NumberOp.PLUS -> { a, b -> a + b }
      })
    }
    else -> {
      throw UnsupportedOperationException("Unsupported monoid")
    }
  } as Monoid<T>
}
