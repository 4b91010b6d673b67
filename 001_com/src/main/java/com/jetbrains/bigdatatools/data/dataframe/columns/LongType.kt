/*
 * Long column type: it widens when merged, builds LongColumn and parses text cells.
 */
package com.jetbrains.bigdatatools.data.dataframe.columns

internal object LongType : NamedType<Long>("Long") {
  /**
   * Integer or Null merges into Long, Real wins over Long, and any other type forces String; for
   * example, Long with Integer gives Long.
   */
  override fun union(type: TableColumnType): TableColumnType {
    return when (type) {
      NullType -> LongType
      IntegerType -> LongType
      LongType -> LongType
      RealType -> RealType
      else -> StringType
    }
  }

  override fun createColumn(name: String, data: MutableList<Long>): Column<Long> {
    return LongColumn(name, data)
  }

  /**
   * Text that is not numeric after stripQuotes makes toLong throw NumberFormatException.
   */
  override fun appendToDataArray(array: MutableList<*>, data: String) {
    val list = array as MutableList<Long>
    // Empty and "null" entries are stored as Long.MIN_VALUE
    list.add(if (data.isNotEmpty() && data != "null") stripQuotes(data).toLong() else Long.MIN_VALUE)
  }

  override val nullValue: Long
    get() = Long.MIN_VALUE
}
