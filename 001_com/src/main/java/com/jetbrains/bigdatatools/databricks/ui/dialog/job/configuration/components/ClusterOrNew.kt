/*
 * Pairs an optional new job cluster with an optional existing cluster as one selectable entry.
 */
package com.jetbrains.bigdatatools.databricks.ui.dialog.job.configuration.components

import com.jetbrains.bigdatatools.databricks.model.ClusterInfo
import com.jetbrains.bigdatatools.databricks.model.NewJobCluster

data class ClusterOrNew(var newCluster: NewJobCluster?, val allPurposeCluster: ClusterInfo?)
