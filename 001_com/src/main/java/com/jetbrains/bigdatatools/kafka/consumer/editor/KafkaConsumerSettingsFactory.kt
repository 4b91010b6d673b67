/*
 * Creates a new default KafkaConsumerSettings instance on every call.
 */
package com.jetbrains.bigdatatools.kafka.consumer.editor

internal object KafkaConsumerSettingsFactory : () -> KafkaConsumerSettings {
  override fun invoke() = KafkaConsumerSettings()
}
