// Replacement of the schema registry client's subject version, written from this plug-in's calls.
package io.confluent.kafka.schemaregistry.client;

public class SchemaMetadata {
  private final int id;
  private final int version;
  private final String schemaType;
  private final String schema;

  public SchemaMetadata(int id, int version, String schemaType, String schema) {
    this.id = id;
    this.version = version;
    this.schemaType = schemaType;
    this.schema = schema;
  }

  public int getId() {
    return id;
  }

  public int getVersion() {
    return version;
  }

  public String getSchemaType() {
    return schemaType;
  }

  public String getSchema() {
    return schema;
  }
}
