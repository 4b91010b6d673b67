/*
 * Puts the key type combo box into the row passed in by the caller.
 */
package com.jetbrains.bigdatatools.kafka.consumer.editor

import com.intellij.ui.dsl.builder.Row

internal class KafkaConsumerPanelKeyTypeRow(private val kafkaPanel: KafkaConsumerPanel) : (Row) -> Unit {
  override fun invoke(row: Row) {
    row.cell(kafkaPanel.key.typeComboBox)
  }
}
