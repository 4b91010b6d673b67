/*
 * Execution states; only Cancelled, Error and Finished count as completed, and Cancelling does
 * not.
 */
package com.jetbrains.bigdatatools.databricks.model

enum class DbExecutionStatus {
  Queued,
  Running,
  Cancelling,
  Finished,
  Cancelled,
  Error;

  val isCompleted get() = listOf(Cancelled, Error, Finished).contains(this)
}
