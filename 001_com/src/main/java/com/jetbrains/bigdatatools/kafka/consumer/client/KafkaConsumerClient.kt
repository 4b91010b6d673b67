/*
 * Runs one consumer loop at a time on a daemon thread. The `thread` field is both the handle and
 * the stop flag: `start` stores the worker, `stop` clears and interrupts it, and the loop keeps
 * polling only while the field still points at the running thread. `consume` builds properties
 * from a clone of the connection's, adds the run's formats, schemas and extra properties, then
 * either subscribes under a group or assigns partitions and seeks by start type. Each polled
 * record passes the date limit, `passesFilter` and the count limit before `onRecord`. All
 * callbacks run on the worker thread.
 */
package com.jetbrains.bigdatatools.kafka.consumer.client

import com.jetbrains.bigdatatools.common.settings.components.BdtPropertyComponent
import com.jetbrains.bigdatatools.kafka.client.KafkaClient
import com.jetbrains.bigdatatools.kafka.common.editor.KafkaEditorUtils
import com.jetbrains.bigdatatools.kafka.common.settings.StorageConfig
import com.jetbrains.bigdatatools.kafka.consumer.models.ConsumerFilterType
import com.jetbrains.bigdatatools.kafka.consumer.models.ConsumerLimitType
import com.jetbrains.bigdatatools.kafka.consumer.models.ConsumerStartType
import io.confluent.kafka.schemaregistry.avro.AvroSchema
import org.apache.kafka.clients.consumer.ConsumerRecord
import org.apache.kafka.clients.consumer.KafkaConsumer
import org.apache.kafka.common.TopicPartition
import java.time.Duration
import java.util.Properties
import java.util.concurrent.atomic.AtomicReference

/**
 * Reads a topic on its own thread from the configured start, keeps the records that pass the filter and stops at the
 * limit or on [stop].
 */
class KafkaConsumerClient(val client: KafkaClient) {
  /**
   * Holds the current worker, or null when no run is active or it was stopped.
   */
  private val thread = AtomicReference<Thread?>()

  /**
   * Volatile so the worker sees UI toggles. While true, the loop sleeps instead of polling.
   */
  @Volatile
  var isPaused: Boolean = false

  /**
   * Checks that the thread is alive, so a finished worker reports false even before its field is
   * cleared.
   */
  fun isRunning(): Boolean = thread.get()?.isAlive == true

  fun stop() {
    // `getAndSet` interrupts each worker at most once. The interrupt wakes a sleep or poll, which
    // surfaces as one of the two interrupt exceptions caught in `start`.
    thread.getAndSet(null)?.interrupt()
  }

  fun start(config: StorageConfig,
            onRecord: (ConsumerRecord<Any, Any>) -> Unit,
            onError: (Throwable) -> Unit,
            onStop: () -> Unit) {
    // Stops any earlier run before the new worker is created.
    stop()
    val worker = Thread({
                          try {
                            consume(config, onRecord)
                          }
                          catch (e: InterruptedException) {
                            // stopped
                          }
                          catch (e: org.apache.kafka.common.errors.InterruptException) {
                            // stopped
                          }
                          catch (t: Throwable) {
                            // Any other failure, including one thrown by `onRecord`, goes to
                            // `onError`; `onStop` still runs after it.
                            onError(t)
                          }
                          finally {
                            // Clears the field only if it still holds this worker, so an old
                            // worker finishing after a restart leaves the new one registered.
                            thread.compareAndSet(Thread.currentThread(), null)
                            onStop()
                          }
                        }, "Kafka consumer ${config.topic}")
    // Must be set before `start`: the loop exits at once unless the field already equals the
    // running thread.
    thread.set(worker)
    worker.isDaemon = true
    worker.start()
  }

  private fun consume(config: StorageConfig, onRecord: (ConsumerRecord<Any, Any>) -> Unit) {
    // Cloned so per-run settings never leak into the connection's shared properties.
    val props = client.kafkaProps.clone() as Properties
    props["key.deserializer"] = config.keyType.getDeserializer().javaClass
    props["value.deserializer"] = config.valueType.getDeserializer().javaClass
    client.connectionData.registryUrl?.let { props["schema.registry.url"] = it }
    // Parsing the custom schema happens here, so an invalid schema ends the run through `onError`
    // before any consumer exists.
    config.keyCustomSchema.takeIf { it.isNotBlank() }?.let { props["bdt.registry.key.schema.custom"] = AvroSchema(it) }
    config.valueCustomSchema.takeIf { it.isNotBlank() }?.let { props["bdt.registry.value.schema.custom"] = AvroSchema(it) }
    // Extra properties override the ones set above, but `group.id`, `auto.offset.reset` and
    // `enable.auto.commit` are set after them and win.
    BdtPropertyComponent.parseProperties(config.properties).forEach { props[it.name.orEmpty()] = it.value.orEmpty() }
    // A group is used only for the `CONSUMER_GROUP` start type with a non-blank name. A blank name
    // falls back to assigned partitions, and `seek` then starts at the end.
    val group = config.consumerGroup?.takeIf { config.startType == ConsumerStartType.CONSUMER_GROUP && it.isNotBlank() }
    if (group != null) {
      props["group.id"] = group
      // Without committed offsets for the group, reading starts at the earliest record.
      props["auto.offset.reset"] = "earliest"
    }
    else {
      // With no group, offsets are never committed.
      props["enable.auto.commit"] = "false"
    }
    KafkaClient.withPluginClassLoader { KafkaConsumer<Any, Any>(props) }.use { consumer ->
      val wanted = config.partitions.split(',').mapNotNull { it.trim().toIntOrNull() }.toSet()
      // A partition text of `"1, x, 3"` keeps partitions 1 and 3. A text with no valid number
      // keeps all partitions.
      val partitions = consumer.partitionsFor(config.topic)
        .filter { wanted.isEmpty() || it.partition() in wanted }
        .map { TopicPartition(it.topic(), it.partition()) }
      if (group != null) {
        // With a group, the broker assigns partitions and the partition selection is not applied.
        consumer.subscribe(listOf(config.topic))
      }
      else {
        consumer.assign(partitions)
        seek(consumer, partitions, config)
      }
      var count = 0L
      // "Until date" ends once every partition has given a record past the date; the others are still read up to it.
      val pastDate = mutableSetOf<TopicPartition>()
      // Ends once `stop` or a new `start` changes the field.
      while (thread.get() == Thread.currentThread()) {
        if (isPaused) {
          Thread.sleep(config.pollDelay)
          continue
        }
        for (record in consumer.poll(Duration.ofMillis(config.pollDelay))) {
          // Records newer than `limitTime` are dropped; a null `limitTime` never drops any.
          if (config.limitType == ConsumerLimitType.SPECIFIC_DATE && record.timestamp() > (config.limitTime ?: Long.MAX_VALUE)) {
            pastDate += TopicPartition(record.topic(), record.partition())
            // The run ends as soon as every partition currently assigned has produced a record
            // past the date.
            if (pastDate.containsAll(consumer.assignment())) return
            continue
          }
          if (!passesFilter(config, record)) continue
          onRecord(record)
          // Only records that passed the filter count. For example, with a limit of 100 the run
          // returns right after the 100th delivered record, and a null limit never stops it.
          count++
          if (config.limitType == ConsumerLimitType.RECORDS_COUNT && count >= (config.limitCount ?: Long.MAX_VALUE)) return
        }
        // Commits after each full batch, and only under a group.
        if (group != null) consumer.commitSync()
      }
    }
  }

  private fun seek(consumer: KafkaConsumer<Any, Any>, partitions: List<TopicPartition>, config: StorageConfig) {
    when (config.startType) {
      // Both start at the end, so only records written after the run starts are read.
      ConsumerStartType.NOW, ConsumerStartType.CONSUMER_GROUP -> consumer.seekToEnd(partitions)
      ConsumerStartType.THE_BEGINNING -> consumer.seekToBeginning(partitions)
      ConsumerStartType.OFFSET -> {
        val start = consumer.beginningOffsets(partitions)
        val end = consumer.endOffsets(partitions)
        // The same offset is clamped per partition. If a partition spans offsets 50 to 200, a
        // start offset of 10 seeks to 50 and 500 seeks to 200. A null offset means 0, which is the
        // beginning.
        partitions.forEach { consumer.seek(it, (config.startOffset ?: 0L).coerceIn(start.getValue(it), end.getValue(it))) }
      }
      ConsumerStartType.LAST_HOUR, ConsumerStartType.SPECIFIC_DATE -> {
        // `LAST_HOUR` is now minus 3,600,000 ms. `SPECIFIC_DATE` with no time uses 0, which finds
        // each partition's earliest record.
        val time = if (config.startType == ConsumerStartType.LAST_HOUR) System.currentTimeMillis() - 3600_000 else config.startTime ?: 0L
        val offsets = consumer.offsetsForTimes(partitions.associateWith { time })
        val end = consumer.endOffsets(partitions)
        // `offsetsForTimes` gives no offset for a partition without a record at or after the time;
        // such a partition starts at its end.
        partitions.forEach { consumer.seek(it, offsets[it]?.offset() ?: end.getValue(it)) }
      }
    }
  }

  /**
   * All four patterns must match and an empty pattern is skipped. Header checks pass when any
   * single header matches. For example, `CONTAINS` with key pattern `"abc"` keeps key `"xabcx"` if
   * the other patterns are empty.
   */
  private fun passesFilter(config: StorageConfig, record: ConsumerRecord<Any, Any>): Boolean {
    val matches: (String, String) -> Boolean = when (config.filterType) {
      ConsumerFilterType.NONE -> return true
      ConsumerFilterType.CONTAINS -> { text, pattern -> text.contains(pattern) }
      // The regex is compiled per check. An invalid pattern throws, which ends the run through
      // `onError`.
      ConsumerFilterType.REGEX -> { text, pattern -> Regex(pattern).containsMatchIn(text) }
    }
    fun check(pattern: String, texts: List<String>) = pattern.isEmpty() || texts.any { matches(it, pattern) }
    // Header values are decoded with the platform default charset, and a null value becomes empty
    // text.
    val headers = record.headers().toList()
    return check(config.filterKey, listOf(KafkaEditorUtils.getValueAsString(config.keyType, record.key()))) &&
           check(config.filterValue, listOf(KafkaEditorUtils.getValueAsString(config.valueType, record.value()))) &&
           check(config.filterHeadKey, headers.map { it.key() }) &&
           check(config.filterHeadValue, headers.map { String(it.value() ?: ByteArray(0)) })
  }
}
