package com.jetbrains.bigdatatools.common.data.dataframe.columns

/**
 * Singleton type named composite that builds CompositeColumn instances and uses null as its null
 * value.
 */
object CompositeType : NamedType<List<*>>("composite") {
  override fun createColumn(name: String, data: List<List<*>>): Column<List<*>> = CompositeColumn(name, data as List<List<Any>>)

  override val nullValue: Nothing?
    get() = null
}
