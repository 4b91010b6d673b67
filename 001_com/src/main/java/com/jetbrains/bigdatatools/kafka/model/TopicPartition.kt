/*
 * Data class for one partition row: leader, replica ids, in-sync replica ids and the earliest and
 * latest offsets, as KafkaDataManager fills them.
 */
package com.jetbrains.bigdatatools.kafka.model

import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import kotlin.reflect.KProperty1

/**
 * One partition of a topic as the tool window lists it.
 */
data class TopicPartition(val topic: String,
                          val partition: Int,
                          val leader: Int?,
                          val replicas: List<Int>,
                          val inSyncReplicas: List<Int>,
                          val startOffset: Long,
                          val endOffset: Long) : RemoteInfo {
  companion object {
    /**
     * Columns in display order; topic is left out, since every row of a per-topic model has the
     * same topic.
     */
    fun getRenderableColumns(): List<KProperty1<TopicPartition, *>> = listOf(
      TopicPartition::partition, TopicPartition::leader, TopicPartition::replicas, TopicPartition::inSyncReplicas,
      TopicPartition::startOffset, TopicPartition::endOffset)
  }
}
