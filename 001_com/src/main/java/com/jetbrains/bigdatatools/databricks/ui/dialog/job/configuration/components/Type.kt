/*
 * Schedule modes for the scheduler combo box, each carrying the localized label that its renderer
 * shows.
 */
package com.jetbrains.bigdatatools.databricks.ui.dialog.job.configuration.components

import com.jetbrains.bigdatatools.databricks.util.DbMessagesBundle

internal enum class Type(val value: String) {
  MANUAL(DbMessagesBundle.message("dialog.job.configuration.scheduler.type.manual")),
  SCHEDULED(DbMessagesBundle.message("dialog.job.configuration.scheduler.type.scheduled"))
}
