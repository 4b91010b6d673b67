/*
 * Stateless function object that maps a consumer start type to its title, which may be null.
 */
package com.jetbrains.bigdatatools.kafka.consumer.editor

import com.jetbrains.bigdatatools.kafka.consumer.models.ConsumerStartType

internal object StartTypeTitle : (ConsumerStartType) -> String? {
  override fun invoke(type: ConsumerStartType): String? = type.title
}
