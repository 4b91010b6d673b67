// Replacement of the Avro serializers' common part, written from this plug-in's calls: registry settings and the
// wire format (magic byte 0, 4-byte big-endian schema id, Avro binary payload).
package io.confluent.kafka.serializers;

import io.confluent.kafka.schemaregistry.client.CachedSchemaRegistryClient;
import io.confluent.kafka.serializers.subject.TopicNameStrategy;
import io.confluent.kafka.serializers.subject.strategy.SubjectNameStrategy;
import org.apache.kafka.common.errors.SerializationException;

import java.util.Map;

public abstract class AbstractKafkaAvroSerDe {
  protected static final byte MAGIC_BYTE = 0;
  protected static final int ID_SIZE = 4;

  protected CachedSchemaRegistryClient schemaRegistry;
  protected boolean isKey;
  protected boolean autoRegisterSchema = true;
  protected SubjectNameStrategy subjectNameStrategy = new TopicNameStrategy();

  /**
   * Only the URL, auto.register.schemas and the subject name strategy are read in this stub; the
   * Confluent serde also applies settings such as use.latest.version and registry authentication.
   */
  protected void configure(Map<String, ?> configs, boolean isKey) {
    this.isKey = isKey;
    Object url = configs.get("schema.registry.url");
    // A missing URL throws SerializationException in this stub, unlike the Confluent serde, which
    // reports a ConfigException.
    if (url == null) throw new SerializationException("schema.registry.url is not set");
    schemaRegistry = new CachedSchemaRegistryClient(url.toString(), 1000);
    Object autoRegister = configs.get("auto.register.schemas");
    if (autoRegister != null) autoRegisterSchema = Boolean.parseBoolean(autoRegister.toString());
    Object strategy = configs.get(isKey ? "key.subject.name.strategy" : "value.subject.name.strategy");
    if (strategy != null) subjectNameStrategy = instance(strategy);
  }

  private static SubjectNameStrategy instance(Object strategy) {
    if (strategy instanceof SubjectNameStrategy) return (SubjectNameStrategy)strategy;
    try {
      Class<?> type = strategy instanceof Class ? (Class<?>)strategy
                                                : Class.forName(strategy.toString(), true, AbstractKafkaAvroSerDe.class.getClassLoader());
      return (SubjectNameStrategy)type.getDeclaredConstructor().newInstance();
    }
    catch (ReflectiveOperationException e) {
      throw new SerializationException("Cannot create the subject name strategy " + strategy, e);
    }
  }
}
