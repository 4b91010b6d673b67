package com.jetbrains.bigdatatools.common.data.dataframe.columns

object CompositeType : NamedType("composite") {
  override fun createColumn(name: String, data: List<List<Any>>): Column<List<*>> = CompositeColumn(name, data)

  /**
   * No null marker; missing values are plain nulls.
   */
  override val nullValue: Nothing?
    get() = null
}
