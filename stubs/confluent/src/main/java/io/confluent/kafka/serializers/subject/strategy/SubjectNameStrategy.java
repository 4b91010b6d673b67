// Replacement of the serializers' subject naming interface, written from this plug-in's calls.
package io.confluent.kafka.serializers.subject.strategy;

import io.confluent.kafka.schemaregistry.ParsedSchema;

/** Picks the registry subject of a record's schema; implementations need a no-argument constructor. */
public interface SubjectNameStrategy {
  String subjectName(String topic, boolean isKey, ParsedSchema schema);
}
