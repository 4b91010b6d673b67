// Replacement of the serializers' context naming strategy, written from this plug-in's calls: subjects carry no context prefix.
package io.confluent.kafka.serializers.context;

public class NullContextNameStrategy {
  public String contextName(String topic) {
    return "";
  }
}
