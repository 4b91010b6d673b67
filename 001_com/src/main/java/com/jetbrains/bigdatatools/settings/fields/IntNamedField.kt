/*
 * Writes an Int property from the named text field inherited from WrappedNamedField, parsing the
 * field's text each time apply runs.
 */
package com.jetbrains.bigdatatools.settings.fields

import com.jetbrains.bigdatatools.settings.ModificationKey
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import kotlin.reflect.KMutableProperty1

class IntNamedField<D : ConnectionData>(prop: KMutableProperty1<D, Int>,
                                        key: ModificationKey,
                                        initSettings: D) : WrappedNamedField<D, Int>(prop, key, initSettings) {
  override fun apply(conn: D) {
    try {
      // Text that is not a valid Int, such as "" or "12a", throws here and is swallowed, so the
      // property keeps its previous value.
      prop.set(conn, field.text.toInt())
    }
    catch (e: NumberFormatException) {
    }
  }
}
