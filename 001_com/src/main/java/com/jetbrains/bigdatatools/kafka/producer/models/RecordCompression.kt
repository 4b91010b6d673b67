package com.jetbrains.bigdatatools.kafka.producer.models

/**
 * The names, in lower case, are the values of compression.type.
 */
enum class RecordCompression {
  NONE,
  GZIP,
  SNAPPY,
  LZ4,
  ZSTD
}
