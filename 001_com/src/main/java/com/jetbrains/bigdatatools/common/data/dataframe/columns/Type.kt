/*
 * Sealed base that links a typed value T to the untyped TableColumnType calls. By default, any
 * union of two types becomes NullType.
 */
package com.jetbrains.bigdatatools.common.data.dataframe.columns

sealed class Type<T : Any?> : TableColumnType {
  abstract fun createColumn(name: String, data: List<T>): Column<T>

  abstract val nullValue: T?

  open val isArray: Boolean get() = false

  /**
   * The unchecked cast relies on the caller passing a list of T.
   */
  override fun createDataColumn(name: String, data: List<*>): Column<*> {
    @Suppress("UNCHECKED_CAST")
    return this@Type.createColumn(name, data as List<T>)
  }

  override fun union(type: TableColumnType): TableColumnType {
    return NullType
  }

  override fun createDataArray(): ArrayList<*> {
    return ArrayList<T>()
  }

  /**
   * Array types throw here, and for other types this default adds nothing.
   */
  override fun appendToDataArray(array: List<*>, data: String) {
    if (isArray)
      throw Exception("Should not be called")
  }
}
