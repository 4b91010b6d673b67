/*
 * Wraps a list of cluster infos, empty when none is given.
 */
package com.jetbrains.bigdatatools.databricks.client

import com.jetbrains.bigdatatools.databricks.model.ClusterInfo

internal data class ClustersInfo(val clusters: List<ClusterInfo> = emptyList())
