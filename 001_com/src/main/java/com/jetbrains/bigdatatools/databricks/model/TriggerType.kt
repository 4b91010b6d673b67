/*
 * Enumerates three trigger kinds, each a bare constant with no data attached.
 */
package com.jetbrains.bigdatatools.databricks.model

enum class TriggerType {
  PERIODIC,
  ONE_TIME,
  RETRY
}
