/*
 * Applies a stored producer config preset by passing it straight to the editor's applyConfig.
 */
package com.jetbrains.bigdatatools.kafka.producer.editor

import com.jetbrains.bigdatatools.kafka.common.settings.StorageProducerConfig

internal class PresetConfigApplier(
  private val editor: KafkaProducerEditor,
) : (StorageProducerConfig) -> Unit {
  override fun invoke(it: StorageProducerConfig) = editor.applyConfig(it)
}
