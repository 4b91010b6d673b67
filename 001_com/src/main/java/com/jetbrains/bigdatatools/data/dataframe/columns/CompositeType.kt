/*
 * Singleton type named "composite" that builds CompositeColumn instances and has no null value.
 */
package com.jetbrains.bigdatatools.data.dataframe.columns

object CompositeType : NamedType<List<Any?>>("composite") {
  override val nullValue: Nothing?
    get() = null

  override fun createColumn(name: String, data: List<List<Any?>>): Column<List<Any?>> {
    return CompositeColumn(name, data)
  }
}
