/*
 * Pairs a command id and its execution status with results that may be null.
 */
package com.jetbrains.bigdatatools.databricks.model

data class ExecutionCommandInfo(val id: String, val status: DbExecutionStatus, val results: CommandResult?)
