package com.jetbrains.bigdatatools.kafka.common.settings

import com.jetbrains.bigdatatools.kafka.common.models.FieldType
import com.jetbrains.bigdatatools.kafka.consumer.models.ConsumerFilterType
import com.jetbrains.bigdatatools.kafka.consumer.models.ConsumerLimitType
import com.jetbrains.bigdatatools.kafka.consumer.models.ConsumerStartType

/**
 * One consumer run: topic, formats, where to start, when to stop, which records to keep and from which partitions
 * (comma-separated numbers, empty for all). Times are epoch milliseconds. A custom Avro schema reads the key or value
 * instead of the writer's schema; [properties] are extra consumer properties, one "name=value" a line.
 */
data class StorageConfig(var topic: String = "",
                         var keyType: FieldType = FieldType.STRING,
                         var valueType: FieldType = FieldType.STRING,
                         var startType: ConsumerStartType = ConsumerStartType.NOW,
                         var startTime: Long? = null,
                         var startOffset: Long? = null,
                         var consumerGroup: String? = null,
                         var limitType: ConsumerLimitType = ConsumerLimitType.NONE,
                         var limitCount: Long? = null,
                         var limitTime: Long? = null,
                         var filterType: ConsumerFilterType = ConsumerFilterType.NONE,
                         var filterKey: String = "",
                         var filterValue: String = "",
                         var filterHeadKey: String = "",
                         var filterHeadValue: String = "",
                         var partitions: String = "",
                         var pollDelay: Long = 500,
                         var keyCustomSchema: String = "",
                         var valueCustomSchema: String = "",
                         var properties: String = "") {
  override fun toString(): String = "$topic: ${startType.title}, ${limitType.title}"
}
