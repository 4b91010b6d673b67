/*
 * Shared base for types whose values stay plain strings, so each value is appended unchanged and
 * columns become StringColumn.
 */
package com.jetbrains.bigdatatools.common.data.dataframe.columns

abstract class StringBasedType(name: String) : NamedType<String>(name) {
  override val nullValue: String?
    get() = null

  /**
   * The argument is ignored: a union with any type widens to StringType.
   */
  override fun union(type: TableColumnType): TableColumnType {
    return StringType
  }

  override fun createColumn(name: String, data: List<String>): Column<String> = StringColumn(name, data)
  /**
   * The cast expects a mutable list, such as the ArrayList from createDataArray.
   */
  override fun appendToDataArray(array: List<*>, data: String) {
    @Suppress("UNCHECKED_CAST")
    (array as MutableList<String>).add(data)
  }
}
