/*
 * Contract for column types: create an empty array, append values parsed from strings, wrap the
 * array as a column, and merge types.
 */
package com.jetbrains.bigdatatools.common.data.dataframe.columns

interface TableColumnType {
  val presentableName: String

  fun createDataColumn(name: String, data: List<*>): Column<*>

  fun appendToDataArray(array: List<*>, data: String)

  fun createDataArray(): ArrayList<*>

  fun union(type: TableColumnType): TableColumnType
}
