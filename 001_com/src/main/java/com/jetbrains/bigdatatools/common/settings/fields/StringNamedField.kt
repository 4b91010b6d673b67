/*
 * Binds a text field to a String property. apply writes the field's text unchanged, so empty input
 * is stored as an empty string and not as null.
 */
package com.jetbrains.bigdatatools.common.settings.fields

import com.jetbrains.bigdatatools.common.settings.ModificationKey
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import kotlin.reflect.KMutableProperty1

open class StringNamedField<D : ConnectionData>(prop: KMutableProperty1<D, String>,
                                                key: ModificationKey,
                                                initSettings: D,
                                                columns: Int = 1)
  : WrappedNamedField<D, String>(prop, key, initSettings, columns) {
  override fun apply(conn: D) {
    prop.set(conn, field.text)
  }
}
