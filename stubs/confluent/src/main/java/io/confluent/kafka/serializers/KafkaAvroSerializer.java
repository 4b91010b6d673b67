// Replacement of the Avro serializer, written from this plug-in's calls: looks up (or registers) the record's schema in the
// registry and writes the Confluent wire format with org.apache.avro.
package io.confluent.kafka.serializers;

import io.confluent.kafka.schemaregistry.avro.AvroSchema;
import org.apache.avro.Schema;
import org.apache.avro.generic.GenericContainer;
import org.apache.avro.generic.GenericDatumWriter;
import org.apache.avro.io.BinaryEncoder;
import org.apache.avro.io.EncoderFactory;
import org.apache.kafka.common.errors.SerializationException;
import org.apache.kafka.common.serialization.Serializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;

public class KafkaAvroSerializer extends AbstractKafkaAvroSerDe implements Serializer<Object> {
  @Override
  public void configure(Map<String, ?> configs, boolean isKey) {
    super.configure(configs, isKey);
  }

  @Override
  public byte[] serialize(String topic, Object record) {
    if (record == null) return null;
    AvroSchema schema = new AvroSchema(schemaOf(record));
    String subject = subjectNameStrategy.subjectName(topic, isKey, schema);
    try {
      int id = autoRegisterSchema ? schemaRegistry.register(subject, schema) : schemaRegistry.getId(subject, schema);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      out.write(MAGIC_BYTE);
      out.write(ByteBuffer.allocate(ID_SIZE).putInt(id).array());
      BinaryEncoder encoder = EncoderFactory.get().directBinaryEncoder(out, null);
      // Every record goes through GenericDatumWriter in this stub, unlike the Confluent
      // serializer, which writes SpecificRecord values with a SpecificDatumWriter.
      new GenericDatumWriter<>(schema.rawSchema()).write(record, encoder);
      encoder.flush();
      return out.toByteArray();
    }
    catch (IOException | RuntimeException e) {
      throw new SerializationException("Error serializing Avro message for subject " + subject + ": " + e.getMessage(), e);
    }
  }

  private static Schema schemaOf(Object record) {
    if (record instanceof GenericContainer) return ((GenericContainer)record).getSchema();
    if (record instanceof CharSequence) return Schema.create(Schema.Type.STRING);
    if (record instanceof Integer) return Schema.create(Schema.Type.INT);
    if (record instanceof Long) return Schema.create(Schema.Type.LONG);
    if (record instanceof Float) return Schema.create(Schema.Type.FLOAT);
    if (record instanceof Double) return Schema.create(Schema.Type.DOUBLE);
    if (record instanceof Boolean) return Schema.create(Schema.Type.BOOLEAN);
    if (record instanceof byte[] || record instanceof ByteBuffer) return Schema.create(Schema.Type.BYTES);
    throw new SerializationException("Unsupported Avro type " + record.getClass().getName());
  }
}
