/*
 * Clears the editor's key schema validation error when the key strategy combo box changes; the
 * selected strategy itself is not read.
 */
package com.jetbrains.bigdatatools.kafka.producer.editor

import com.intellij.openapi.ui.ComboBox
import com.jetbrains.bigdatatools.kafka.registry.KafkaRegistryStrategy

internal class KeyStrategyChangeListener(private val editor: KafkaProducerEditor) : (ComboBox<KafkaRegistryStrategy>) -> Unit {
  override fun invoke(it: ComboBox<KafkaRegistryStrategy>) {
    editor.keySchemaValidationError = null
  }
}
