package com.jetbrains.bigdatatools.kafka.common.settings

import com.jetbrains.bigdatatools.kafka.common.models.FieldType

/**
 * A saved producer form: topic, key and value with their types, and headers as "name=value" lines.
 */
data class StorageProducerConfig(var topic: String = "",
                                 var keyType: FieldType = FieldType.STRING,
                                 var key: String = "",
                                 var valueType: FieldType = FieldType.STRING,
                                 var value: String = "",
                                 var headers: String = "") {
  override fun toString(): String = "$topic: $key"
}
