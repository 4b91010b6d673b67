package com.jetbrains.bigdatatools.common.ui

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener

/**
 * Runs after every change of an editor document.
 */
fun Document.doOnChange(runnable: () -> Unit) {
  addDocumentListener(object : DocumentListener {
    override fun documentChanged(event: DocumentEvent) = runnable()
  })
}
