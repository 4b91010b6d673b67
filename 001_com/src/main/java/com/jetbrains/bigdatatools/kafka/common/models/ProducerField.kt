package com.jetbrains.bigdatatools.kafka.common.models

import com.jetbrains.bigdatatools.kafka.registry.KafkaRegistryStrategy
import io.confluent.kafka.schemaregistry.ParsedSchema
import io.confluent.kafka.serializers.subject.strategy.SubjectNameStrategy

/**
 * A key or value to send: the typed [text] and the record object made from it.
 */
class ProducerField(val type: FieldType, value: String, strategy: KafkaRegistryStrategy?, val schema: ParsedSchema?) {
  val text: String? = value
  val value: Any? = type.parse(value, schema)
  val registryStrategy: SubjectNameStrategy? = strategy?.takeIf { type.isRegistry }?.strategy
}
