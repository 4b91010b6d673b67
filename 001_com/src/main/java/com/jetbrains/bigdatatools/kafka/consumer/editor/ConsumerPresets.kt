package com.jetbrains.bigdatatools.kafka.consumer.editor

import com.jetbrains.bigdatatools.common.ui.CustomListCellRenderer
import com.jetbrains.bigdatatools.kafka.common.editor.Presets
import com.jetbrains.bigdatatools.kafka.common.settings.KafkaConfigStorage
import com.jetbrains.bigdatatools.kafka.common.settings.StorageConfig

/**
 * Presets come from the consumer configurations held by the shared KafkaConfigStorage instance.
 */
class ConsumerPresets : Presets<StorageConfig>(
  config = KafkaConfigStorage.getInstance().consumerConfig,
  renderer = CustomListCellRenderer<StorageConfig> { it.toString() },
)
