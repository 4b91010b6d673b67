/*
 * Long specialization of AbstractMonoid; create builds a fresh LongMonoid from the given value and
 * operation.
 */
package com.jetbrains.bigdatatools.data.dataframe.aggregation

class LongMonoid(value: Long, op: (Long, Long) -> Long) : AbstractMonoid<Long>(value, op) {
    override fun create(value: Long, op: (Long, Long) -> Long): Monoid<Long> = LongMonoid(value, op)
}
