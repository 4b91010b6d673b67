/*
 * Creates new record details for the panel, copying the key and value types currently selected in
 * its combo boxes.
 */
package com.jetbrains.bigdatatools.kafka.consumer.editor

internal class DetailsDelegate(private val panel: KafkaConsumerPanel) : () -> ConsumerRecordDetails {
  override fun invoke(): ConsumerRecordDetails = ConsumerRecordDetails(panel.project, panel).apply {
    keyType = panel.key.typeComboBox.item
    valueType = panel.value.typeComboBox.item
  }
}
