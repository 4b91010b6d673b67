/*
 * Creates presets whose disposal is tied to kafkaPanel through Disposer; applying a preset passes
 * its config to kafkaPanel.applyConfig.
 */
package com.jetbrains.bigdatatools.kafka.consumer.editor

import com.intellij.openapi.util.Disposer

internal class KafkaConsumerPanelPresetsDelegate(private val kafkaPanel: KafkaConsumerPanel) : () -> ConsumerPresets {
  override fun invoke(): ConsumerPresets = ConsumerPresets().apply {
    Disposer.register(kafkaPanel, this)
    setOnApply { kafkaPanel.applyConfig(it) }
  }
}
