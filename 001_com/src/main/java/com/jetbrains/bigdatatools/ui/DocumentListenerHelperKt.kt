/*
 * Helpers that run a single callback on any change to a Swing document, whether text is inserted
 * or removed or attributes change.
 */
@file:JvmName("DocumentListenerHelperKt")

package com.jetbrains.bigdatatools.ui

import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import javax.swing.text.Document
import javax.swing.text.JTextComponent

fun Document.doOnChange(runnable: () -> Unit) {
  addDocumentListener(object : DocumentListener {
    override fun changedUpdate(e: DocumentEvent?) = runnable()

    override fun removeUpdate(e: DocumentEvent?) = runnable()

    override fun insertUpdate(e: DocumentEvent?) = runnable()
  })
}

/**
 * Listens on the document the component holds at call time. A document swapped in later is not
 * watched.
 */
fun JTextComponent.doOnChange(runnable: () -> Unit) = document.doOnChange(runnable)
