package com.jetbrains.bigdatatools.kafka.producer.models

/**
 * The producer's acks setting; [value] is what the acks property takes.
 */
enum class AcksType(val value: Int) {
  NONE(0),
  LEADER(1),
  ALL(-1)
}
