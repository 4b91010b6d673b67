/*
 * Supplies cell values for the consumer output table, where each row holds a Result wrapping a
 * ConsumerRecord and the column index selects the partition, offset, timestamp, key or value.
 */
package com.jetbrains.bigdatatools.kafka.consumer.editor

import com.jetbrains.bigdatatools.kafka.common.editor.KafkaEditorUtils
import com.jetbrains.bigdatatools.kafka.common.models.FieldType
import org.apache.kafka.clients.consumer.ConsumerRecord
import java.util.Date

internal class KafkaConsumerPanelOutputModel(private val kafkaPanel: KafkaConsumerPanel) : (Result<*>, Int) -> Any? {
  override fun invoke(data: Result<*>, index: Int): Any? {
    // For a failed result only columns 3 and 4 show anything: "Error", then the exception message
    // or an empty string; other columns get null.
    if (data.isFailure) {
      return when (index) {
        3 -> "Error"
        4 -> (data.exceptionOrNull())?.message ?: ""
        else -> null
      }
    }
    return when (index) {
      0 -> (data.getOrNull() as ConsumerRecord<*, *>?)?.partition()
      1 -> (data.getOrNull() as ConsumerRecord<*, *>?)?.offset()
      // The epoch-millisecond timestamp is wrapped in a Date.
      2 -> (data.getOrNull() as ConsumerRecord<*, *>?)?.timestamp()?.let { Date(it) }
      3 -> {
        // The type is read on every call, so key text follows the current combo box selection.
        val type = kafkaPanel.key.typeComboBox.item as FieldType
        KafkaEditorUtils.getValueAsString(type, (data.getOrNull() as ConsumerRecord<*, *>?)?.key())
      }
      4 -> {
        val type = kafkaPanel.value.typeComboBox.item as FieldType
        KafkaEditorUtils.getValueAsString(type, (data.getOrNull() as ConsumerRecord<*, *>?)?.value())
      }
      else -> ""
    }
  }
}
