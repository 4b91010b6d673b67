/*
 * Maps each subject naming choice to a label from the message bundle and to one Confluent
 * SubjectNameStrategy instance. That instance is created when the enum loads and reused wherever
 * the constant is used.
 */
package com.jetbrains.bigdatatools.kafka.registry

import com.jetbrains.bigdatatools.kafka.util.KafkaMessagesBundle
import io.confluent.kafka.serializers.subject.RecordNameStrategy
import io.confluent.kafka.serializers.subject.TopicNameStrategy
import io.confluent.kafka.serializers.subject.TopicRecordNameStrategy
import io.confluent.kafka.serializers.subject.strategy.SubjectNameStrategy

enum class KafkaRegistryStrategy(val presentable: String, val strategy: SubjectNameStrategy) {
  TOPIC_NAME(KafkaMessagesBundle.message("registry.strategy.topic"), TopicNameStrategy()),
  RECORD_NAME(KafkaMessagesBundle.message("registry.strategy.record"), RecordNameStrategy()),
  TOPIC_RECORD_NAME(KafkaMessagesBundle.message("registry.strategy.topic.record"), TopicRecordNameStrategy())
}
