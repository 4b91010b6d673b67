// Replacement of the Avro deserializer, written from this plug-in's calls: reads the Confluent wire format, fetches the
// writer's schema from the registry by id and decodes with org.apache.avro.
package io.confluent.kafka.serializers;

import io.confluent.kafka.schemaregistry.ParsedSchema;
import org.apache.avro.Schema;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.io.DecoderFactory;
import org.apache.avro.util.Utf8;
import org.apache.kafka.common.errors.SerializationException;
import org.apache.kafka.common.serialization.Deserializer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;

public class KafkaAvroDeserializer extends AbstractKafkaAvroSerDe implements Deserializer<Object> {
  @Override
  public void configure(Map<String, ?> configs, boolean isKey) {
    super.configure(configs, isKey);
  }

  @Override
  public Object deserialize(String topic, byte[] bytes) {
    return deserialize(topic, isKey, bytes, null);
  }

  /** Decodes with the writer's schema, resolved to the reader schema when one is given. */
  protected Object deserialize(String topic, Boolean isKey, byte[] payload, Schema readerSchema) {
    if (payload == null) return null;
    ByteBuffer buffer = ByteBuffer.wrap(payload);
    if (buffer.remaining() < 1 + ID_SIZE || buffer.get() != MAGIC_BYTE) throw new SerializationException("Unknown magic byte!");
    int id = buffer.getInt();
    try {
      ParsedSchema writer = schemaRegistry.getSchemaById(id);
      Schema writerSchema = (Schema)writer.rawSchema();
      GenericDatumReader<Object> reader = new GenericDatumReader<>(writerSchema, readerSchema != null ? readerSchema : writerSchema);
      Object result = reader.read(null, DecoderFactory.get().binaryDecoder(payload, buffer.position(), buffer.remaining(), null));
      return result instanceof Utf8 ? result.toString() : result;
    }
    catch (IOException | RuntimeException e) {
      throw new SerializationException("Error deserializing Avro message for id " + id + ": " + e.getMessage(), e);
    }
  }
}
