package com.jetbrains.bigdatatools.kafka.util

import org.jetbrains.annotations.NonNls

/**
 * Base name of the resource bundle that holds the Kafka message strings.
 */
@NonNls
private const val BUNDLE = "messages.KafkaBundle"
