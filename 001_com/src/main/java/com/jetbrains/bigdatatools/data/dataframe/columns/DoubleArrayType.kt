/*
 * Singleton factory for the "Real" array type. It builds a DoubleArrayColumn from row lists, or a
 * DoubleColumn from one flat list.
 */
package com.jetbrains.bigdatatools.data.dataframe.columns

internal object DoubleArrayType : ArrayColumnType<Double>("Real") {
  override fun createColumn(name: String, data: MutableList<MutableList<Double>>): Column<List<Double>> {
    return DoubleArrayColumn(name, data)
  }

  override fun createDataColumnEncl(name: String, data: MutableList<Double>): Column<Double> {
    return DoubleColumn(name, data)
  }
}
