/*
 * Integer array type: it builds an IntArrayColumn from lists of Int lists and an IntColumn from a
 * flat list.
 */
package com.jetbrains.bigdatatools.common.data.dataframe.columns

@Suppress("UNCHECKED_CAST")
object IntArrayType : ArrayColumnType<Int>("Integer") {
  override fun createColumn(name: String, data: List<List<Int>>) = IntArrayColumn(name, data) as Column<List<Int>>

  override fun createDataColumnEncl(name: String, data: List<Int>) = IntColumn(name, data)
}
