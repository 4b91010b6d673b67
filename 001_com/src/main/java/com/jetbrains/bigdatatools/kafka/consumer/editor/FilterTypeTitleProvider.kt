/*
 * Maps a consumer filter type to its display title, passing a null title through unchanged.
 */
package com.jetbrains.bigdatatools.kafka.consumer.editor

import com.jetbrains.bigdatatools.kafka.consumer.models.ConsumerFilterType

internal object FilterTypeTitleProvider : (ConsumerFilterType) -> String? {
  override fun invoke(filterType: ConsumerFilterType): String? = filterType.title
}
