/*
 * Deserializes Avro bytes against a schema supplied in the config map, separately for keys and
 * values. configure must run before deserialize so the stored schema is passed to the base class.
 */
package com.jetbrains.bigdatatools.kafka.registry.serde

import io.confluent.kafka.schemaregistry.ParsedSchema
import io.confluent.kafka.serializers.KafkaAvroDeserializer
import org.apache.avro.Schema

class BdtKafkaAvroDeserializer : KafkaAvroDeserializer() {
  private var parsedSchema: ParsedSchema? = null

  override fun configure(configs: MutableMap<String, *>?, isKey: Boolean) {
    super.configure(configs, isKey)
    parsedSchema = if (isKey) configs?.get("bdt.registry.key.schema.custom") as? ParsedSchema
    else configs?.get("bdt.registry.value.schema.custom") as? ParsedSchema

  }

  override fun deserialize(topic: String?, bytes: ByteArray?): Any? {
    // If no custom schema was configured, or its raw form is not an Avro Schema, null is passed
    // instead.
    return deserialize(topic, isKey, bytes, parsedSchema?.rawSchema() as? Schema)
  }

}
