/*
 * Adapts the editor's validateValue to a plain function from the input text to an optional
 * message.
 */
package com.jetbrains.bigdatatools.kafka.producer.editor

class ValueFieldValidator(
  private val editor: KafkaProducerEditor,
) : (String) -> String? {

  override fun invoke(value: String): String? {
    return editor.validateValue(value)
  }
}
