package com.jetbrains.bigdatatools.kafka.producer.models

import java.util.Date

/**
 * One sent record as the producer output lists it; [duration] in milliseconds.
 */
data class ProducerResultMessage(val key: String,
                                 val value: String,
                                 val timestamp: Date,
                                 val offset: Long,
                                 val partition: Int,
                                 val duration: Int)
