/*
 * Handles a Swing action event by showing the panel's consumer settings; the event itself is
 * unused.
 */
package com.jetbrains.bigdatatools.kafka.consumer.editor

import java.awt.event.ActionEvent

import kotlin.Unit

internal class AdvancedSettingsAction(private val panel: KafkaConsumerPanel) : (ActionEvent) -> Unit {
  override fun invoke(event: ActionEvent) {
    panel.kafkaConsumerSettings.show()
  }
}
