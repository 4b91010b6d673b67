/*
 * Sends one record to a Kafka topic through a short-lived KafkaProducer built for each call, and
 * reports where the record landed and how long delivery took. The client's shared properties are
 * copied and extended with serializers, compression, schema registry and delivery settings. The
 * producer is then created, checks any forced partition, sends with a 15 second wait, and is
 * flushed and closed whether the send succeeds or fails.
 */
package com.jetbrains.bigdatatools.kafka.producer.client

import com.jetbrains.bigdatatools.common.settings.connections.Property
import com.jetbrains.bigdatatools.kafka.client.KafkaClient
import com.jetbrains.bigdatatools.kafka.common.models.ProducerField
import com.jetbrains.bigdatatools.kafka.producer.models.AcksType
import com.jetbrains.bigdatatools.kafka.producer.models.ProducerResultMessage
import com.jetbrains.bigdatatools.kafka.producer.models.RecordCompression
import com.jetbrains.bigdatatools.kafka.rfs.KafkaConnectionData
import com.jetbrains.bigdatatools.kafka.util.KafkaMessagesBundle
import io.confluent.kafka.serializers.context.NullContextNameStrategy
import org.apache.kafka.clients.producer.KafkaProducer
import org.apache.kafka.clients.producer.ProducerRecord
import java.util.Date
import java.util.Properties
import java.util.concurrent.TimeUnit

class KafkaProducerClient(val client: KafkaClient) {
  /**
   * Read once at construction; supplies the optional schema registry URL.
   */
  val connectionData: KafkaConnectionData = client.connectionData

  @Suppress("UNCHECKED_CAST")
  fun sentMessage(topic: String,
                  key: ProducerField,
                  value: ProducerField,
                  headers: List<Property> = listOf(),
                  recordCompression: RecordCompression = RecordCompression.NONE,
                  acks: AcksType = AcksType.NONE,
                  enableIdempotence: Boolean = false,
                  forcePartition: Int = -1): ProducerResultMessage {
    // Works on a copy so per-call settings never leak into the client's shared kafkaProps.
    val props = client.kafkaProps.clone() as Properties
    // Serializer classes, not instances, are passed; the producer instantiates them itself.
    props.put("key.serializer", key.type.getSerializer().javaClass)
    props.put("value.serializer", value.type.getSerializer().javaClass)
    // The enum name is lowercased, for example NONE becomes "none".
    props.put("compression.type", recordCompression.name.lowercase())
    props.put("context.name.strategy", NullContextNameStrategy::class.java)

    connectionData.registryUrl?.let { props.put("schema.registry.url", it) }
    // Serializers never register schemas here, so subjects must already exist in the registry.
    props.put("auto.register.schemas", false)
    key.registryStrategy?.let { props.put("key.subject.name.strategy", it.javaClass) }
    value.registryStrategy?.let { props.put("value.subject.name.strategy", it.javaClass) }

    // With idempotence on, acks is left unset rather than taken from the acks argument.
    if (enableIdempotence) {
      props.put("enable.idempotence", true)
    }
    else {
      props.put("acks", acks.value.toString())
    }

    // The producer is created with the plugin's class loader set as the context class loader
    val oldClassLoader = Thread.currentThread().contextClassLoader
    val producer = try {
      Thread.currentThread().contextClassLoader = this.javaClass.classLoader
      KafkaProducer<Any, Any>(props)
    }
    finally {
      Thread.currentThread().contextClassLoader = oldClassLoader
    }

    try {
      // A negative forcePartition (default -1) leaves the partition null for the partitioner to
      // choose; otherwise the topic must contain that partition or an IllegalStateException is
      // thrown, still inside the try so the producer gets closed.
      val partition = forcePartition.takeIf { it >= 0 }?.let {
        if (!producer.partitionsFor(topic).any { info -> info.partition() == forcePartition })
          throw IllegalStateException(KafkaMessagesBundle.message("producer.wrong.partition", forcePartition, topic))
        forcePartition
      }
      val record = ProducerRecord(topic, partition, key.value, value.value)

      headers.forEach { header ->
        val recordHeaders = record.headers()
        // Null names or values become empty strings; values are encoded as UTF-8.
        val headerName = header.name ?: ""
        val headerValue = (header.value ?: "").toByteArray()
        recordHeaders.add(headerName, headerValue)
      }

      // Timing covers the send plus the wait for broker metadata; get throws if no result arrives
      // within 15 seconds.
      val start = System.currentTimeMillis()
      val metaInfo = producer.send(record).get(15, TimeUnit.SECONDS)
      val finish = System.currentTimeMillis()
      return ProducerResultMessage(key.text ?: "",
                                   value.text ?: "",
                                   Date(metaInfo.timestamp()),
                                   metaInfo.offset(),
                                   metaInfo.partition(),
                                   (finish - start).toInt())
    }
    finally {
      // Runs after success and after any failure, so each call releases its own producer.
      producer.flush()
      producer.close()
    }
  }
}
