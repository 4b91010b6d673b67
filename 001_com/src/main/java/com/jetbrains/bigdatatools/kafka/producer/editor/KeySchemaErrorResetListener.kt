/*
 * Clears the producer editor's key schema validation error on any change to the watched document,
 * so the error does not outlive the text it was about.
 */
package com.jetbrains.bigdatatools.kafka.producer.editor

import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener

class KeySchemaErrorResetListener(private val editor: KafkaProducerEditor) : DocumentListener {
  override fun documentChanged(event: DocumentEvent) {
    editor.keySchemaValidationError = null
  }
}
