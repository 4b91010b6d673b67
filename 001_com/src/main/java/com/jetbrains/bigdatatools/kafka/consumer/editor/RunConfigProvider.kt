/*
 * Returns the panel's run configuration as read at call time, not at construction.
 */
package com.jetbrains.bigdatatools.kafka.consumer.editor

import com.jetbrains.bigdatatools.kafka.common.settings.StorageConfig

internal class RunConfigProvider(private val panel: KafkaConsumerPanel) : () -> StorageConfig {
  override fun invoke(): StorageConfig = panel.runConfig
}
