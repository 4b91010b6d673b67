/*
 * Type for a column with no known values: merging yields the other type unchanged, and creating a
 * column throws.
 */
package com.jetbrains.bigdatatools.common.data.dataframe.columns

object NullType : NamedType<Any?>("null") {
  override fun createColumn(name: String, data: List<Any?>): Column<Any?> = throw IllegalStateException("Can't create column of undefined type")

  override val nullValue: Nothing? get() {
    return null
  }

  override fun union(type: TableColumnType) = type
}
