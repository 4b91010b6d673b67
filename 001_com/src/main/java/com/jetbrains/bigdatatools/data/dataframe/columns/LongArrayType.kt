/*
 * Singleton factory for the "Long" array type. It builds a LongArrayColumn from row lists, or a
 * LongColumn from one flat list.
 */
package com.jetbrains.bigdatatools.data.dataframe.columns

internal object LongArrayType : ArrayColumnType<Long>("Long") {
  override fun createColumn(name: String, data: MutableList<MutableList<Long>>): Column<List<Long>> {
    return LongArrayColumn(name, data)
  }

  override fun createDataColumnEncl(name: String, data: MutableList<Long>): Column<Long> {
    return LongColumn(name, data)
  }
}
