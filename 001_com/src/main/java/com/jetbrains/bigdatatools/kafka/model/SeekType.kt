/*
 * Enumerates three seek modes: from the beginning, by offset, by timestamp.
 */
package com.jetbrains.bigdatatools.kafka.model

enum class SeekType {
  BEGINNING,
  OFFSET,
  TIMESTAMP
}
