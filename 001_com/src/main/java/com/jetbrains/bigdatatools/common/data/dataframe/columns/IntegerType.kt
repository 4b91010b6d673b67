/*
 * Integer column type: it turns text cells into an Int list, stores Int.MIN_VALUE for missing
 * cells, and widens when merged with another type.
 */
package com.jetbrains.bigdatatools.common.data.dataframe.columns

object IntegerType : NamedType<Int>("Integer") {
  /**
   * Null keeps Integer, Real and Long win, and any other type falls back to String.
   */
  override fun union(type: TableColumnType): TableColumnType = when (type) {
    NullType -> IntegerType
    IntegerType -> IntegerType
    RealType -> RealType
    LongType -> LongType
    else -> StringType
  }

  override fun createColumn(name: String, data: List<Int>): Column<Int> = IntColumn(name, data)

  override fun appendToDataArray(array: List<*>, data: String) {
    val intArray = array as ArrayList<Int>
    // Empty text or the word null stores the marker. Other text passes through stripQuotes and
    // then toInt, which throws on non-integer text.
    intArray.add(if (data.isNotEmpty() && data != "null") stripQuotes(data).toInt() else nullValue)
  }

  override val nullValue: Int get() {
    return Int.MIN_VALUE
  }
}
