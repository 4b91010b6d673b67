/*
 * Immutable record of one notebook cell: its command text, run state, optional result and error
 * details, three timing values and display flags.
 */
package com.jetbrains.bigdatatools.databricks.converter.model

/**
 * As a data class, equality and copy cover all eighteen properties; only results and the three
 * error fields accept null.
 */
data class DbcCell(
  val version: String,
  val origId: String,
  val command: String,
  val state: String,
  val results: DbcCellResult?,
  val errorSummary: String?,
  val errorTraceType: String?,
  val error: String?,
  val startTime: Long,
  val submitTime: Long,
  val finishTime: Long,
  val collapsed: Boolean,
  val displayType: String,
  val latestUser: String,
  val commandTitle: String,
  val showCommandTitle: Boolean,
  val hideCommandCode: Boolean,
  val hideCommandResult: Boolean
)
