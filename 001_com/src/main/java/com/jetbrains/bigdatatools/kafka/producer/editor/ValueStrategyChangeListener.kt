/*
 * Clears the editor's value schema validation error when the value strategy combo box changes; key
 * errors and the chosen strategy are left untouched.
 */
package com.jetbrains.bigdatatools.kafka.producer.editor

import com.intellij.openapi.ui.ComboBox
import com.jetbrains.bigdatatools.kafka.registry.KafkaRegistryStrategy

internal class ValueStrategyChangeListener(private val editor: KafkaProducerEditor) : (ComboBox<KafkaRegistryStrategy>) -> Unit {
  override fun invoke(it: ComboBox<KafkaRegistryStrategy>) {
    editor.valueSchemaValidationError = null
  }
}
