/*
 * Binds a text field to a string setting: reset copies the getter's value into the field, apply
 * passes the field's text to the setter, and isModified compares the two strings.
 */
package com.jetbrains.bigdatatools.common.settings.wrappers

import javax.swing.JLabel
import javax.swing.JTextField

class TextFieldWrapper(override val component: JTextField,
                       private val getter: () -> String,
                       private val setter: (stateValue: String) -> Unit) : ComponentWrapper {
  override var label: JLabel? = null

  override fun apply() {
    setter(component.text)
  }

  override fun reset() {
    component.text = getter()
  }

  override fun isModified(): Boolean = component.text != getter()
}
