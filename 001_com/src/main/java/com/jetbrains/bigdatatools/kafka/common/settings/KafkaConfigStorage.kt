/*
 * An application service holding consumer and producer presets as plain in-memory lists that
 * `Presets` instances append to directly.
 */
package com.jetbrains.bigdatatools.kafka.common.settings

import com.intellij.openapi.application.ApplicationManager

/**
 * The saved consumer and producer presets of this session.
 */
class KafkaConfigStorage {
  val consumerConfig: MutableList<StorageConfig> = mutableListOf()
  val producerConfig: MutableList<StorageProducerConfig> = mutableListOf()

  companion object {
    fun getInstance(): KafkaConfigStorage = ApplicationManager.getApplication().getService(KafkaConfigStorage::class.java)
  }
}
