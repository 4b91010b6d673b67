/*
 * Singleton factory for the "Integer" array type. It builds an IntArrayColumn from row lists, or
 * an IntColumn from one flat list.
 */
package com.jetbrains.bigdatatools.data.dataframe.columns

internal object IntArrayType : ArrayColumnType<Int>("Integer") {
  override fun createColumn(name: String, data: MutableList<MutableList<Int>>): Column<List<Int>> {
    return IntArrayColumn(name, data)
  }

  override fun createDataColumnEncl(name: String, data: MutableList<Int>): IntColumn {
    return IntColumn(name, data)
  }
}
