/*
 * Binds a nullable String property to an extendable text field created from the initial value and
 * the given column count. apply stores the text, turning blank input into null.
 */
package com.jetbrains.bigdatatools.common.settings.fields

import com.intellij.ui.components.fields.ExtendableTextField
import com.jetbrains.bigdatatools.common.settings.ModificationKey
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import kotlin.reflect.KMutableProperty1

class StringNonRequiredField<D : ConnectionData>(prop: KMutableProperty1<D, String?>,
                                                 key: ModificationKey,
                                                 initSettings: D,
                                                 columns: Int = 1)
  : WrappedNamedField<D, String?>(prop, key, initSettings) {
  /**
   * columns is used only here and is not passed to the superclass constructor.
   */
  override val field: ExtendableTextField = ExtendableTextField(prop.get(initSettings), columns)

  /**
   * Whitespace-only text also counts as blank, so "  " is stored as null.
   */
  override fun apply(conn: D) {
    // Blank input is stored as null
    prop.set(conn, field.text.ifBlank { null })
  }
}
