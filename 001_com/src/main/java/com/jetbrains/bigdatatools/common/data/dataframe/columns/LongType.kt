/*
 * Long column type: it turns text cells into a Long list, stores Long.MIN_VALUE for missing cells,
 * and merges with other column types.
 */
package com.jetbrains.bigdatatools.common.data.dataframe.columns

object LongType : NamedType<Long>("Long") {
  /**
   * Integer and Null widen to Long, Real wins, and anything else becomes String.
   */
  override fun union(type: TableColumnType): TableColumnType = when (type) {
    NullType -> LongType
    LongType -> LongType
    IntegerType -> LongType
    RealType -> RealType
    else -> StringType
  }

  override fun createColumn(name: String, data: List<Long>): Column<Long> = LongColumn(name, data)

  override fun appendToDataArray(array: List<*>, data: String) {
    val longArray = array as MutableList<Long>
    // Empty text or null stores the marker; otherwise the stripped text must parse with toLong.
    longArray.add(if (data.isNotEmpty() && data != "null") stripQuotes(data).toLong() else nullValue)
  }

  override val nullValue: Long get() {
    return Long.MIN_VALUE
  }
}
