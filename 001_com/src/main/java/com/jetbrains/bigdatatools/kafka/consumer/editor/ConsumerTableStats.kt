/*
 * Counts records and their key plus value bytes as `addRecord` is called, and shows both in a
 * label. The counts reset whenever the linked table model changes and is left empty, for example
 * after a clear.
 */
package com.jetbrains.bigdatatools.kafka.consumer.editor

import com.jetbrains.bigdatatools.kafka.common.editor.OutputTableModel
import com.jetbrains.bigdatatools.kafka.util.KafkaMessagesBundle
import org.apache.kafka.clients.consumer.ConsumerRecord
import javax.swing.JLabel
import javax.swing.JTable

/**
 * A status line under the consumer output: how many records arrived and their size in bytes.
 */
class ConsumerTableStats {
  val component = JLabel()
  private var records = 0
  private var bytes = 0L

  fun setModel(table: JTable, model: OutputTableModel<*>) {
    model.addTableModelListener {
      if (model.rowCount == 0) {
        records = 0
        bytes = 0
        update()
      }
    }
    update()
  }

  /**
   * Serialized sizes are -1 for a null key or value, so they are floored at 0 before being added.
   */
  fun addRecord(record: ConsumerRecord<*, *>) {
    records++
    bytes += maxOf(record.serializedKeySize(), 0) + maxOf(record.serializedValueSize(), 0)
    update()
  }

  private fun update() {
    component.text = KafkaMessagesBundle.message("consumer.stats", records, bytes)
  }
}
