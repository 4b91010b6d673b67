// Replacement of a serializers' subject naming strategy, written from this plug-in's calls.
package io.confluent.kafka.serializers.subject;

import io.confluent.kafka.schemaregistry.ParsedSchema;
import io.confluent.kafka.serializers.subject.strategy.SubjectNameStrategy;

public class TopicNameStrategy implements SubjectNameStrategy {
  @Override
  public String subjectName(String topic, boolean isKey, ParsedSchema schema) {
    return topic + (isKey ? "-key" : "-value");
  }
}
