/*
 * Choices for when consuming stops: no limit, after a record count or at a date. The titles come
 * from the message bundle.
 */
package com.jetbrains.bigdatatools.kafka.consumer.models

import com.jetbrains.bigdatatools.kafka.util.KafkaMessagesBundle

enum class ConsumerLimitType(val title: String?) {
  NONE(KafkaMessagesBundle.message("consumer.limit.none")),
  RECORDS_COUNT(KafkaMessagesBundle.message("consumer.limit.count")),
  SPECIFIC_DATE(KafkaMessagesBundle.message("consumer.limit.date"))
}
