/*
 * Edits an Int property through a WrappedNamedField text box, five columns wide by default. apply
 * parses the text as a decimal integer, so "42" stores 42, while "4.2" or blank text leaves the
 * property unchanged.
 */
package com.jetbrains.bigdatatools.common.settings.fields

import com.jetbrains.bigdatatools.common.settings.ModificationKey
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import kotlin.reflect.KMutableProperty1

class IntNamedField<D : ConnectionData>(
  prop: KMutableProperty1<D, Int>,
  key: ModificationKey,
  initSettings: D,
  columns: Int = 5) : WrappedNamedField<D, Int>(prop, key, initSettings, columns) {

  override fun apply(conn: D) {
    try {
      val parsedValue = Integer.parseInt(field.text)
      prop.set(conn, parsedValue)
    }
    catch (_: NumberFormatException) {
      // not a number: the stored value stays unchanged
    }
  }
}
