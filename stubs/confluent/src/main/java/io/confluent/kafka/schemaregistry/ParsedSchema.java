// Replacement of the schema registry client's schema type, written from this plug-in's calls (not served by the registries here).
package io.confluent.kafka.schemaregistry;

/** A schema as the registry stores it: its kind, its parsed form and its text. */
public interface ParsedSchema {
  String schemaType();

  Object rawSchema();

  String canonicalString();

  /** The record name (the subject of the record-name strategies). */
  String name();
}
