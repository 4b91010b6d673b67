/*
 * Places the topic combo box in the caller's row, filling it horizontally and letting its column
 * take the row's spare width.
 */
package com.jetbrains.bigdatatools.kafka.consumer.editor

import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row

internal class KafkaConsumerPanelTopicRow(private val kafkaPanel: KafkaConsumerPanel) : (Row) -> Unit {
  override fun invoke(row: Row) {
    row.cell(kafkaPanel.topicComboBox)
      .align(AlignX.FILL)
      .resizableColumn()
  }
}
