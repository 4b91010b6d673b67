/*
 * Pairs each key or value format with a Kafka serializer, a deserializer and a text parser used
 * when producing. `STRING` and `JSON` share the same string serde and parse branch; they differ
 * only in title. `AVRO_REGISTRY` is the only constant with `isRegistry` set, and the only one
 * whose parsing needs a schema. Each `getSerializer` or `getDeserializer` call creates a new
 * instance.
 */
package com.jetbrains.bigdatatools.kafka.common.models

import com.jetbrains.bigdatatools.kafka.registry.serde.BdtKafkaAvroDeserializer
import com.jetbrains.bigdatatools.kafka.util.KafkaMessagesBundle
import io.confluent.kafka.schemaregistry.ParsedSchema
import io.confluent.kafka.serializers.KafkaAvroSerializer
import org.apache.avro.Schema
import org.apache.avro.generic.GenericDatumReader
import org.apache.avro.io.DecoderFactory
import org.apache.kafka.common.serialization.ByteArrayDeserializer
import org.apache.kafka.common.serialization.ByteArraySerializer
import org.apache.kafka.common.serialization.Deserializer
import org.apache.kafka.common.serialization.DoubleDeserializer
import org.apache.kafka.common.serialization.DoubleSerializer
import org.apache.kafka.common.serialization.LongDeserializer
import org.apache.kafka.common.serialization.LongSerializer
import org.apache.kafka.common.serialization.Serializer
import org.apache.kafka.common.serialization.StringDeserializer
import org.apache.kafka.common.serialization.StringSerializer
import java.util.Base64

/**
 * How a key or a value is written to and read from a record.
 */
enum class FieldType(val title: String, val isRegistry: Boolean = false) {
  STRING(KafkaMessagesBundle.message("field.type.string")),
  JSON(KafkaMessagesBundle.message("field.type.json")),
  LONG(KafkaMessagesBundle.message("field.type.long")),
  DOUBLE(KafkaMessagesBundle.message("field.type.double")),
  BASE64(KafkaMessagesBundle.message("field.type.base64")),
  AVRO_REGISTRY(KafkaMessagesBundle.message("field.type.avro.registry"), isRegistry = true);

  fun getSerializer(): Serializer<*> = when (this) {
    // JSON text is not validated here; it is sent as plain string bytes.
    STRING, JSON -> StringSerializer()
    LONG -> LongSerializer()
    DOUBLE -> DoubleSerializer()
    BASE64 -> ByteArraySerializer()
    AVRO_REGISTRY -> KafkaAvroSerializer()
  }

  fun getDeserializer(): Deserializer<*> = when (this) {
    STRING, JSON -> StringDeserializer()
    LONG -> LongDeserializer()
    DOUBLE -> DoubleDeserializer()
    BASE64 -> ByteArrayDeserializer()
    AVRO_REGISTRY -> BdtKafkaAvroDeserializer()
  }

  /**
   * The record object for the typed text; an empty text gives a null key or value. Avro text is the record's JSON.
   */
  fun parse(text: String, schema: ParsedSchema?): Any? {
    // Only a fully empty text gives null. Whitespace is not empty, so `" "` for `LONG` is trimmed
    // to `""` and `toLong` throws `NumberFormatException`.
    if (text.isEmpty()) return null
    return when (this) {
      STRING, JSON -> text
      // Trimming lets `" 42 "` parse as `42L`.
      LONG -> text.trim().toLong()
      DOUBLE -> text.trim().toDouble()
      // Invalid Base64 makes the decoder throw `IllegalArgumentException`.
      BASE64 -> Base64.getDecoder().decode(text.trim())
      AVRO_REGISTRY -> {
        // Fails with `IllegalStateException` when no schema is selected or the schema is not an
        // Avro one.
        val avroSchema = schema?.rawSchema() as? Schema ?: error(KafkaMessagesBundle.message("producer.schema.not.selected"))
        // The text must follow Avro's JSON encoding for the schema, for example union values
        // wrapped in their branch type name. The result is a generic datum rather than a string.
        GenericDatumReader<Any>(avroSchema).read(null, DecoderFactory.get().jsonDecoder(avroSchema, text))
      }
    }
  }
}
