package com.jetbrains.bigdatatools.common.settings

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.ui.ComponentValidator
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.EditorTextField
import javax.swing.JComponent

/**
 * Checks the field's text on every change and on [revalidateComponent]; a non-null result is the error shown.
 */
fun EditorTextField.withValidator(uiDisposable: Disposable, validate: (String) -> String?): EditorTextField = also { field ->
  val validator = ComponentValidator(uiDisposable).withValidator(java.util.function.Supplier {
    validate(field.text)?.let { ValidationInfo(it, field) }
  }).installOn(field)
  field.document.addDocumentListener(object : DocumentListener {
    override fun documentChanged(event: DocumentEvent) = validator.revalidate()
  }, uiDisposable)
}

/**
 * Runs the component's validator again, so that it shows errors set since the last check.
 */
fun revalidateComponent(component: JComponent) {
  getValidator(component)?.revalidate()
}
