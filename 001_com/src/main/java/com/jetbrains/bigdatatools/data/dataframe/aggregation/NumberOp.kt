/*
 * Chooses whether monoid() combines values by multiplying or adding.
 */
package com.jetbrains.bigdatatools.data.dataframe.aggregation

enum class NumberOp {
  TIMES,
  PLUS
}
