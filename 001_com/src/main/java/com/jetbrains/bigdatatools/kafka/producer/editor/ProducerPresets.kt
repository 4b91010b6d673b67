/*
 * Presets list for producer configurations, backed by the producer config of the shared
 * KafkaConfigStorage instance and drawn with RunProducerConfigCellRenderer.
 */
package com.jetbrains.bigdatatools.kafka.producer.editor

import com.jetbrains.bigdatatools.kafka.common.editor.Presets
import com.jetbrains.bigdatatools.kafka.common.settings.KafkaConfigStorage
import com.jetbrains.bigdatatools.kafka.common.settings.StorageProducerConfig

class ProducerPresets : Presets<StorageProducerConfig>(
    config = KafkaConfigStorage.getInstance().producerConfig,
    renderer = RunProducerConfigCellRenderer(),
)
