/*
 * Clears the editor's key schema validation error whenever the key text changes; the changed
 * component is ignored.
 */
package com.jetbrains.bigdatatools.kafka.producer.editor

import javax.swing.text.JTextComponent

internal class KeyFieldChangeListener(private val editor: KafkaProducerEditor) : (JTextComponent) -> Unit {
  override fun invoke(it: JTextComponent) {
    editor.keySchemaValidationError = null
  }
}
