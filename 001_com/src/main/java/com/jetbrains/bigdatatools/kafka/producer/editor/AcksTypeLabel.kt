/*
 * Labels an acks type with the lowercase form of its enum constant name.
 */
package com.jetbrains.bigdatatools.kafka.producer.editor

import com.jetbrains.bigdatatools.kafka.producer.models.AcksType

internal object AcksTypeLabel : (AcksType) -> String? {
  override fun invoke(it: AcksType): String? = it.name.lowercase()
}
