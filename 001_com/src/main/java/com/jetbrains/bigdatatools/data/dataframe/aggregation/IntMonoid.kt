/*
 * Int-valued monoid whose create keeps op, so chained times calls stay Int-typed.
 */
package com.jetbrains.bigdatatools.data.dataframe.aggregation

class IntMonoid(value: Int, op: BinaryOp<Int>) : AbstractMonoid<Int>(value, op) {
  override fun create(value: Int, op: BinaryOp<Int>): Monoid<Int> {
    return IntMonoid(value, op)
  }
}
