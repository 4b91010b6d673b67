/*
 * Choices for where consuming starts: now, an hour back, the beginning, a date, an offset or a
 * consumer group's position, each titled from the message bundle.
 */
package com.jetbrains.bigdatatools.kafka.consumer.models

import com.jetbrains.bigdatatools.kafka.util.KafkaMessagesBundle

enum class ConsumerStartType(val title: String?) {
  NOW(KafkaMessagesBundle.message("consumer.start.now")),
  LAST_HOUR(KafkaMessagesBundle.message("consumer.start.last.hour")),
  THE_BEGINNING(KafkaMessagesBundle.message("consumer.start.beginning")),
  SPECIFIC_DATE(KafkaMessagesBundle.message("consumer.start.date")),
  OFFSET(KafkaMessagesBundle.message("consumer.start.offset")),
  CONSUMER_GROUP(KafkaMessagesBundle.message("consumer.start.group"))
}
