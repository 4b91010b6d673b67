/*
 * Three states an execution context can be in: running, pending or error.
 */
package com.jetbrains.bigdatatools.databricks.model

enum class ExecutionContextStatus {
  Running,
  Pending,
  Error
}
