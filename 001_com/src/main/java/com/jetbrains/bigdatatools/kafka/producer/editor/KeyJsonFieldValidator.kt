/*
 * Checks JSON key text by returning whatever the editor's validateKey gives for it.
 */
package com.jetbrains.bigdatatools.kafka.producer.editor

internal class KeyJsonFieldValidator(
  private val editor: KafkaProducerEditor,
) : (String) -> String? {
  override fun invoke(key: String): String? = editor.validateKey(key)
}
