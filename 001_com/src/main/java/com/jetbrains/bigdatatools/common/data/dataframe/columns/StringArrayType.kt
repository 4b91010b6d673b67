/*
 * Describes string array columns: a whole list of rows becomes a StringArrayColumn, while one
 * row's elements become a plain StringColumn.
 */
package com.jetbrains.bigdatatools.common.data.dataframe.columns

object StringArrayType : ArrayColumnType<String>("String") {
  override fun createColumn(name: String, data: List<List<String>>): Column<List<String>> {
    return StringArrayColumn(name, data)
  }

  override val isNumericArray: Boolean
    get() = false

  override fun createDataColumnEncl(name: String, data: List<String>): Column<String> = StringColumn(name, data)
}
