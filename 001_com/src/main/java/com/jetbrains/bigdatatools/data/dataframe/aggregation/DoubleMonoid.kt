/*
 * Double-valued monoid whose create keeps op, so chained times calls stay Double-typed.
 */
package com.jetbrains.bigdatatools.data.dataframe.aggregation

class DoubleMonoid(value: Double, op: BinaryOp<Double>) : AbstractMonoid<Double>(value, op) {
  override fun create(value: Double, op: BinaryOp<Double>): Monoid<Double> {
    return DoubleMonoid(value, op)
  }
}
