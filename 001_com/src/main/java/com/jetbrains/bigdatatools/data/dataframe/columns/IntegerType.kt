/*
 * Integer column type: it widens when merged, builds IntColumn and parses text cells.
 */
package com.jetbrains.bigdatatools.data.dataframe.columns

internal object IntegerType : NamedType<Int>("Integer") {
  /**
   * Merging keeps the wider type: with Null it stays Integer, with Long it becomes Long, with Real
   * it becomes Real, and anything else becomes String.
   */
  override fun union(type: TableColumnType): TableColumnType {
    return when (type) {
      NullType -> IntegerType
      IntegerType -> IntegerType
      LongType -> LongType
      RealType -> RealType
      else -> StringType
    }
  }

  override fun createColumn(name: String, data: MutableList<Int>): Column<Int> {
    return IntColumn(name, data)
  }

  /**
   * Text that is not numeric after stripQuotes makes toInt throw NumberFormatException.
   */
  override fun appendToDataArray(array: MutableList<*>, data: String) {
    val list = array as ArrayList<Int>
    // Empty and "null" entries are stored as Int.MIN_VALUE
    list.add(if (data.isNotEmpty() && data != "null") stripQuotes(data).toInt() else Int.MIN_VALUE)
  }

  override val nullValue: Int
    get() = Int.MIN_VALUE
}
