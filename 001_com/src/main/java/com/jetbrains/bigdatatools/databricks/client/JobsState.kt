/*
 * Declares three job state constants: ACTIVE, COMPLETED and ALL.
 */
package com.jetbrains.bigdatatools.databricks.client

@Suppress("UNUSED")
enum class JobsState {
  ACTIVE,
  COMPLETED,
  ALL
}
