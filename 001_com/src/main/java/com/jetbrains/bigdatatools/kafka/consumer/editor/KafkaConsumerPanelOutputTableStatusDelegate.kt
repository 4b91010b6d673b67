/*
 * Creates the table stats view and binds it to the panel's output table and output model.
 */
package com.jetbrains.bigdatatools.kafka.consumer.editor

internal class KafkaConsumerPanelOutputTableStatusDelegate(private val kafkaPanel: KafkaConsumerPanel) : () -> ConsumerTableStats {
  override fun invoke(): ConsumerTableStats = ConsumerTableStats().apply {
    setModel(kafkaPanel.outputTable, kafkaPanel.outputModel)
  }
}
