/*
 * Long-valued monoid whose create returns a new LongMonoid with the given value and operation.
 */
package com.jetbrains.bigdatatools.common.data.dataframe.aggregation

class LongMonoid(value: Long, op: (Long, Long) -> Long) : AbstractMonoid<Long>(value, op) {
  override fun create(value: Long, op: (Long, Long) -> Long): Monoid<Long> = LongMonoid(value, op)
}
