// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.observable.properties.ObservableMutableProperty
import javax.swing.JComboBox
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import javax.swing.text.JTextComponent

/** Keeps the combo box's selection and the property in step both ways. */
fun <T, C : JComboBox<T>> Cell<C>.bindItem(prop: ObservableMutableProperty<T>): Cell<C> = also {
  component.selectedItem = prop.get()
  @Suppress("UNCHECKED_CAST")
  component.addActionListener { (component.selectedItem as T?)?.let { prop.set(it) } }
  prop.afterChange { if (component.selectedItem != it) component.selectedItem = it }
}

/** Keeps the text and the property in step both ways. */
fun <T : JTextComponent> Cell<T>.bindText(prop: ObservableMutableProperty<String>): Cell<T> = also {
  component.text = prop.get()
  component.document.addDocumentListener(object : DocumentListener {
    override fun insertUpdate(e: DocumentEvent) = prop.set(component.text)
    override fun removeUpdate(e: DocumentEvent) = prop.set(component.text)
    override fun changedUpdate(e: DocumentEvent) = prop.set(component.text)
  })
  prop.afterChange { if (component.text != it) component.text = it }
}
