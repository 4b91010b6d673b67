/*
 * Labels a registry strategy with its presentable text, which may be null.
 */
package com.jetbrains.bigdatatools.kafka.producer.editor

import com.jetbrains.bigdatatools.kafka.registry.KafkaRegistryStrategy

internal object KafkaRegistryStrategyPresentable : (KafkaRegistryStrategy) -> String? {
  override fun invoke(it: KafkaRegistryStrategy): String? = it.presentable
}
