/*
 * Long array type: it builds a LongArrayColumn from lists of Long lists and a LongColumn from a
 * flat Long list.
 */
package com.jetbrains.bigdatatools.common.data.dataframe.columns

@Suppress("UNCHECKED_CAST")
object LongArrayType : ArrayColumnType<Long>("Long") {
  override fun createColumn(name: String, data: List<List<Long>>) = LongArrayColumn(name, data) as Column<List<Long>>

  override fun createDataColumnEncl(name: String, data: List<Long>): Column<Long> = LongColumn(name, data)
}
