/*
 * Lays out the rows of a collapsible panel group in a fixed order, and each row's content comes
 * from a layout object that reads its controls from the shared editor.
 */
package com.jetbrains.bigdatatools.kafka.producer.editor

import com.intellij.ui.dsl.builder.Panel
import com.jetbrains.bigdatatools.kafka.util.KafkaMessagesBundle

internal class KafkaProducerCollapsibleGroup(private val editor: KafkaProducerEditor) : (Panel) -> Unit {
  override fun invoke(group: Panel) {
    group.row(KafkaMessagesBundle.message("producer.forcePartition"), ForcePartitionRowLayout(editor))
    // The headers label gets a row of its own, and the row added after it has a null label.
    group.row(KafkaMessagesBundle.message("record.headers.label"), EmptyRowLayout)
    group.row(null, PropertiesRowLayout(editor))
    group.row(KafkaMessagesBundle.message("producer.compression"), CompressionRowLayout(editor))
    group.row(null, IdempotenceRowLayout(editor))
    group.row(KafkaMessagesBundle.message("producer.asks"), AcksRowLayout(editor))
  }
}
