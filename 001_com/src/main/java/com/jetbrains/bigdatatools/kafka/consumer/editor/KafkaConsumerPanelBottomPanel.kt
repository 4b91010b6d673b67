/*
 * Builds the bottom row of the consumer panel, where the consume button and the timestamp label
 * share one width group so their cells get matching widths.
 */
package com.jetbrains.bigdatatools.kafka.consumer.editor

import com.intellij.ui.dsl.builder.Panel
import com.jetbrains.bigdatatools.kafka.util.KafkaMessagesBundle

internal class KafkaConsumerPanelBottomPanel(
  private val kafkaPanel: KafkaConsumerPanel,
  private val bottomWidthGroup: String,
) : (Panel) -> Unit {
  override fun invoke(panel: Panel) {
    panel.row {
      cell(kafkaPanel.consumeButton).widthGroup(bottomWidthGroup)
      kafkaPanel.timestampCell = cell(kafkaPanel.timestampLabel)
        .widthGroup(bottomWidthGroup)
        .comment(KafkaMessagesBundle.message("consumer.last.update.label.comment"))
      // The label starts hidden, and storing its cell in timestampCell gives the panel a handle
      // for showing it later.
      kafkaPanel.timestampCell.visible(false)
    }
  }
}
