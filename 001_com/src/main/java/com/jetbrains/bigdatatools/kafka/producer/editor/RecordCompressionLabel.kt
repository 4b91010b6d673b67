/*
 * Labels a record compression with the lowercase form of its enum constant name.
 */
package com.jetbrains.bigdatatools.kafka.producer.editor

import com.jetbrains.bigdatatools.kafka.producer.models.RecordCompression

internal object RecordCompressionLabel : (RecordCompression) -> String? {
  override fun invoke(it: RecordCompression): String? = it.name.lowercase()
}
