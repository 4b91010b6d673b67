/*
 * Choices for filtering consumed records, each with a title read from the message bundle when the
 * enum loads.
 */
package com.jetbrains.bigdatatools.kafka.consumer.models

import com.jetbrains.bigdatatools.kafka.util.KafkaMessagesBundle

enum class ConsumerFilterType(val title: String?) {
  NONE(KafkaMessagesBundle.message("consumer.filter.none")),
  CONTAINS(KafkaMessagesBundle.message("consumer.filter.contains")),
  REGEX(KafkaMessagesBundle.message("consumer.filter.regex"))
}
