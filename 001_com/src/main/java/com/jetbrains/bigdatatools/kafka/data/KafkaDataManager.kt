/*
 * Reads cluster metadata for one connection. The admin client of a KafkaClient lists topics and
 * describes partitions with their earliest and latest offsets, and an optional schema registry
 * client lists subjects. These reads block on their futures, so they belong off the UI thread, as
 * getTopicPartitionsModel arranges itself. Partition models are cached per topic name and, like
 * the client, are disposed with this manager.
 */
package com.jetbrains.bigdatatools.kafka.data

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.common.monitoring.data.model.ObjectDataModel
import com.jetbrains.bigdatatools.kafka.client.KafkaClient
import com.jetbrains.bigdatatools.kafka.model.TopicPartition
import com.jetbrains.bigdatatools.kafka.rfs.KafkaConnectionData
import com.jetbrains.bigdatatools.kafka.util.KafkaMessagesBundle
import com.jetbrains.bigdatatools.util.executeOnPooledThread
import io.confluent.kafka.schemaregistry.client.CachedSchemaRegistryClient
import org.apache.kafka.clients.admin.ListTopicsOptions
import org.apache.kafka.clients.admin.OffsetSpec
import org.apache.kafka.common.TopicCollection
import java.util.concurrent.ConcurrentHashMap

/**
 * Topics, partitions and registry subjects of one connection, read through its [KafkaClient].
 */
class KafkaDataManager(val project: Project, val connectionData: KafkaConnectionData) : Disposable {
  /**
   * Registered with Disposer as a child, so disposing the manager disposes the client.
   */
  val client = KafkaClient(connectionData).also { Disposer.register(this, it) }

  /**
   * Created on first access, and only when registryUrl is non-blank; otherwise null, which
   * getSubjects turns into an empty list. The second argument is the client's schema cache
   * capacity.
   */
  val registryClient: CachedSchemaRegistryClient? by lazy {
    connectionData.registryUrl?.takeIf { it.isNotBlank() }?.let { CachedSchemaRegistryClient(it, 100) }
  }

  fun getTopics(): List<String> = client.adminClient.listTopics(ListTopicsOptions()).names().get().sorted()

  fun getTopicPartitions(topic: String): List<TopicPartition> {
    // get() blocks and rethrows any failure of the describe call; getValue throws if the result
    // map lacks the topic.
    val description = client.adminClient.describeTopics(TopicCollection.ofTopicNames(listOf(topic))).allTopicNames().get().getValue(topic)
    // Keyed by Kafka's own TopicPartition, written fully qualified because the model class has the
    // same simple name.
    val partitions = description.partitions().associateBy { org.apache.kafka.common.TopicPartition(topic, it.partition()) }
    // Two offset queries over the same keys: earliest gives startOffset and latest gives
    // endOffset. For example, a partition holding offsets 0 to 9 reports 0 and 10.
    val start = client.adminClient.listOffsets(partitions.keys.associateWith { OffsetSpec.earliest() }).all().get()
    val end = client.adminClient.listOffsets(partitions.keys.associateWith { OffsetSpec.latest() }).all().get()
    // A partition without a leader gets a null leader id; rows are sorted by partition number.
    return partitions.map { (key, info) ->
      TopicPartition(topic, info.partition(), info.leader()?.id(), info.replicas().map { it.id() }, info.isr().map { it.id() },
                     start.getValue(key).offset(), end.getValue(key).offset())
    }.sortedBy { it.partition }
  }

  /**
   * One model per topic name, shared by every caller asking for that topic.
   */
  private val topicPartitionsModels = ConcurrentHashMap<String, ObjectDataModel<TopicPartition>>()

  /**
   * The partitions of [topic] as a data model (one per topic); each call reloads it in the background.
   */
  fun getTopicPartitionsModel(topic: String): ObjectDataModel<TopicPartition> {
    // computeIfAbsent creates the model once per topic and ties it to the manager's lifetime.
    val model = topicPartitionsModels.computeIfAbsent(topic) { ObjectDataModel(TopicPartition::class).also { Disposer.register(this, it) } }
    // The model is returned at once and filled later; until the load ends it keeps whatever data
    // it held before. A failure becomes an error text built from the exception message or, if that
    // is null, from its toString().
    executeOnPooledThread {
      runCatching { getTopicPartitions(topic) }
        .onSuccess { model.setData(it) }
        .onFailure { model.setError(KafkaMessagesBundle.message("toolwindow.error", it.message ?: it.toString()), it) }
    }
    return model
  }

  /**
   * Empty when no registry is configured; otherwise the registry's subjects, sorted.
   */
  fun getSubjects(): List<String> = registryClient?.allSubjects?.sorted() ?: emptyList()

  /**
   * Nothing to release directly; the client and the partition models are registered children, and
   * Disposer disposes them.
   */
  override fun dispose() = Unit
}
