/*
 * Defines the states a command can pass through; isCompleted() treats Cancelled, Error and
 * Finished as completed, and Queued, Running and Cancelling as not.
 */
package com.jetbrains.bigdatatools.databricks.model

enum class CommandStatus {
  Queued,
  Running,
  Cancelling,
  Finished,
  Cancelled,
  Error
}

fun CommandStatus.isCompleted(): Boolean {
  return this in listOf(CommandStatus.Cancelled,
                        CommandStatus.Error,
                        CommandStatus.Finished)
}
