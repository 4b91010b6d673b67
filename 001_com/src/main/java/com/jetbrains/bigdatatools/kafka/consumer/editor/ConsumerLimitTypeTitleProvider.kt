/*
 * Maps a consumer limit type to its display title, passing a null title through unchanged.
 */
package com.jetbrains.bigdatatools.kafka.consumer.editor

import com.jetbrains.bigdatatools.kafka.consumer.models.ConsumerLimitType

internal object ConsumerLimitTypeTitleProvider : (ConsumerLimitType) -> String? {
  override fun invoke(limitType: ConsumerLimitType): String? = limitType.title
}
