/*
 * Labels a field type with its title property, which may be null.
 */
package com.jetbrains.bigdatatools.kafka.producer.editor

import com.jetbrains.bigdatatools.kafka.common.models.FieldType

internal object FieldTypeTitle : (FieldType) -> String? {
  override fun invoke(it: FieldType): String? = it.title
}
