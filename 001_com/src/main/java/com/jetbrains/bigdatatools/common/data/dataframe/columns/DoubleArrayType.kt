/*
 * Array type over Real values that builds a DoubleArrayColumn for rows and a DoubleColumn for a
 * plain list of doubles.
 */
package com.jetbrains.bigdatatools.common.data.dataframe.columns

object DoubleArrayType : ArrayColumnType<Double>("Real") {
  override fun createColumn(name: String, data: List<List<Double>>): Column<List<Double>> = DoubleArrayColumn(name, data)

  override fun createDataColumnEncl(name: String, data: List<Double>): Column<Double> = DoubleColumn(name, data)
}
