/*
 * Base type for list-valued columns; it is named Array<inner name>, uses null as its null value
 * and counts as numeric by default.
 */
package com.jetbrains.bigdatatools.common.data.dataframe.columns

abstract class ArrayColumnType<E>(private val innerName: String) : Type<List<E>>() {
  override val presentableName: String
    get() = "Array<$innerName>"

  override val nullValue: Nothing?
    get() = null

  abstract fun createDataColumnEncl(name: String, data: List<E>): Column<E>

  override val isArray: Boolean
    get() = true

  open val isNumericArray: Boolean
    get() = true

}
