/*
 * Base for a settings field that edits one connection property in a Swing text component and
 * detects changes by comparing text.
 */
package com.jetbrains.bigdatatools.common.settings.fields

import com.intellij.ui.components.JBTextField
import com.jetbrains.bigdatatools.common.settings.ModificationKey
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import javax.swing.text.JTextComponent
import kotlin.reflect.KMutableProperty1

abstract class WrappedTextComponent<D : ConnectionData, T>(val prop: KMutableProperty1<D, T>, key: ModificationKey)
  : WrappedNamedComponent<D>(key) {
  abstract val textComponent: JTextComponent

  /**
   * Placeholder text exists only on a JBTextField; for any other component it reads as empty and
   * setting it does nothing.
   */
  var emptyText: String
    get() = (textComponent as? JBTextField)?.emptyText?.text ?: ""
    set(value) {
      (textComponent as? JBTextField)?.emptyText?.text = value
    }

  /**
   * A null property equals an empty field; other values compare through toString.
   */
  override fun isModified(conn: D): Boolean = textComponent.text != (prop.get(conn)?.toString() ?: "")
}
