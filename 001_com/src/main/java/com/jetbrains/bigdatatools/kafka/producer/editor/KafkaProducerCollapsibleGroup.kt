package com.jetbrains.bigdatatools.kafka.producer.editor

import com.intellij.ui.dsl.builder.Panel
import com.jetbrains.bigdatatools.kafka.util.KafkaMessagesBundle

internal class KafkaProducerCollapsibleGroup(private val editor: KafkaProducerEditor) : (Panel) -> Unit {
  /**
   * Rows appear in call order. Null-label rows show no label text. RecordHeadersRow is a shared
   * object, not built per editor.
   */
  override fun invoke(group: Panel) {
    group.row(KafkaMessagesBundle.message("producer.forcePartition"), ForcePartitionRow(editor))
    group.row(KafkaMessagesBundle.message("record.headers.label"), RecordHeadersRow)
    group.row(null, ForcePartitionDetails(editor))
    group.row(KafkaMessagesBundle.message("producer.compression"), CompressionRow(editor))
    group.row(null, CompressionDetails(editor))
    group.row(KafkaMessagesBundle.message("producer.asks"), AcksRow(editor))
  }
}
