/*
 * A base for plain text fields bound to a property of any type. The field starts with the stored
 * value's text, or empty for null. value returns the raw text, and turning that text back into the
 * property's type is left to subclasses.
 */
package com.jetbrains.bigdatatools.common.settings.fields

import com.intellij.ui.components.JBTextField
import com.jetbrains.bigdatatools.common.settings.ModificationKey
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import javax.swing.JComponent
import javax.swing.text.JTextComponent
import kotlin.reflect.KMutableProperty1

abstract class WrappedNamedField<D : ConnectionData, T>(prop: KMutableProperty1<D, T>,
                                                         key: ModificationKey,
                                                         initSettings: D,
                                                         columns: Int = 1) : WrappedTextComponent<D, T>(prop, key) {
  open val field: JBTextField = JBTextField(prop.get(initSettings)?.toString() ?: "", columns)

  override val value: String
    get() = this.field.text

  override val component: JComponent
    get() = this.field

  override val textComponent: JTextComponent
    get() = this.field
}
