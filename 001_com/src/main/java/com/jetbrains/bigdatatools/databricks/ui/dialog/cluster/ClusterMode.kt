/*
 * Cluster modes, each carrying a localized title for display.
 */
package com.jetbrains.bigdatatools.databricks.ui.dialog.cluster

import com.jetbrains.bigdatatools.databricks.util.DbMessagesBundle

import org.jetbrains.annotations.Nls

/**
 * Each title is looked up from DbMessagesBundle when the enum class is initialized, not on every
 * read.
 */
enum class ClusterMode(@Nls val title: String) {
  HIGH_CONCURRENCY(DbMessagesBundle.message("dialog.cluster.mode.highConcurrency")),
  STANDARD(DbMessagesBundle.message("dialog.cluster.mode.standard")),
  SINGLE_NODE(DbMessagesBundle.message("dialog.cluster.mode.singleNode"))
}
