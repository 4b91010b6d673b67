/*
 * Type shared by array columns: it names itself Array<inner>, so innerName "Int" gives
 * "Array<Int>". It leaves building result columns to subclasses through createDataColumnEncl.
 */
package com.jetbrains.bigdatatools.data.dataframe.columns

abstract class ArrayColumnType<E>(private val innerName: String) : Type<E>() {
  override val presentableName: String
    get() = "Array<$innerName>"
  override val nullValue: Nothing?
    get() = null
  override val isArray: Boolean
    get() = true
  open val isNumericArray: Boolean
    get() = true

  abstract fun createDataColumnEncl(name: String, data: List<E>): Column<E>
}
