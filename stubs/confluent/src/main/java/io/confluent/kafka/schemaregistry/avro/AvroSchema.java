// Replacement of the schema registry client's Avro schema, written from this plug-in's calls; parses with org.apache.avro.
package io.confluent.kafka.schemaregistry.avro;

import io.confluent.kafka.schemaregistry.ParsedSchema;
import org.apache.avro.Schema;

/**
 * Wraps an Avro Schema, parsing text with Schema.Parser; equality, hash, text and name all come
 * from it.
 */
public class AvroSchema implements ParsedSchema {
  public static final String TYPE = "AVRO";
  private final Schema schema;

  public AvroSchema(String schemaString) {
    this(new Schema.Parser().parse(schemaString));
  }

  public AvroSchema(Schema schema) {
    this.schema = schema;
  }

  @Override
  public String schemaType() {
    return TYPE;
  }

  @Override
  public Schema rawSchema() {
    return schema;
  }

  @Override
  public String canonicalString() {
    return schema.toString();
  }

  @Override
  public String name() {
    return schema.getFullName();
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof AvroSchema && ((AvroSchema)o).schema.equals(schema);
  }

  @Override
  public int hashCode() {
    return schema.hashCode();
  }

  @Override
  public String toString() {
    return canonicalString();
  }
}
