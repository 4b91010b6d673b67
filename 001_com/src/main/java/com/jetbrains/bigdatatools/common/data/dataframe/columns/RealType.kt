/*
 * Real column type backed by DoubleColumn, storing NaN for missing cells.
 */
package com.jetbrains.bigdatatools.common.data.dataframe.columns

object RealType : Type<Double>() {
  override val presentableName: String = "Real"

  /**
   * Null and every numeric type merge into Real; anything else becomes String.
   */
  override fun union(type: TableColumnType): TableColumnType = when (type) {
    NullType -> RealType
    IntegerType -> RealType
    RealType -> RealType
    LongType -> RealType
    else -> StringType
  }

  override fun createColumn(name: String, data: List<Double>): Column<Double> = DoubleColumn(name, data)

  override fun appendToDataArray(array: List<*>, data: String) {
    val realArray = array as MutableList<Double>
    realArray.add(if (data.isNotEmpty() && data != "null") stripQuotes(data).toDouble() else nullValue)
  }

  override val nullValue: Double get() {
    return Double.NaN
  }
}
