/*
 * Edits an optional Int property through a plain text field, where an empty field stands for null.
 * The field starts empty when the initial value is null. apply stores null for any text that
 * toIntOrNull cannot parse.
 */
package com.jetbrains.bigdatatools.settings.fields

import com.jetbrains.bigdatatools.settings.ModificationKey
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import javax.swing.JComponent
import javax.swing.JTextField
import javax.swing.text.JTextComponent
import kotlin.reflect.KMutableProperty1

class NullableIntNamedField<D : ConnectionData>(prop: KMutableProperty1<D, Int?>,
                                                key: ModificationKey,
                                                initSettings: D) : WrappedTextComponent<D, Int?>(prop, key) {
  private val field: JTextField = (prop.get(initSettings)?.let { JTextField(it.toString()) } ?: JTextField())

  override fun getValue() = field.text

  override fun getComponent(): JComponent = field

  override fun getTextComponent(): JTextComponent = field

  override fun isModified(conn: D): Boolean {
    // An empty field and an unset value are treated as equal
    if (getTextComponent().text == "" && prop.get(conn) == null)
      return false
    // Any other combination, such as text next to a stored number, falls through to the base
    // comparison.
    return super.isModified(conn)
  }

  override fun apply(conn: D) {
    // "42" stores 42, while "" and "4x2" both store null, so bad input clears the value instead of
    // keeping the old one.
    prop.set(conn, field.text.toIntOrNull())
  }
}
