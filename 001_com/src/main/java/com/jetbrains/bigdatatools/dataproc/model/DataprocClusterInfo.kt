/*
 * Row model of the cluster list, built from a Dataproc Cluster message by fromCluster. The
 * companion also holds the filter keys DataprocDataManager reads and the columns to render, in the
 * list's order.
 */
package com.jetbrains.bigdatatools.dataproc.model

import com.google.cloud.dataproc.v1.Cluster
import com.google.cloud.dataproc.v1.ClusterStatus
import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import java.util.Date

/**
 * A row of the cluster list; the id is the cluster's UUID, the name is what the service's calls take.
 */
data class DataprocClusterInfo(val id: String,
                               val name: String,
                               val state: ClusterStatus.State,
                               val stateChanged: Date?,
                               val workers: Int,
                               val imageVersion: String,
                               val stateDetail: String) : RemoteInfo {
  companion object {
    /**
     * Keys of the cluster model's filters: the states value is a comma-separated list of state
     * names, the text is a substring of the name, and the limit is an Int.
     */
    const val STATES_FILTER = "states"
    const val TEXT_FILTER = "text"
    const val LIMIT_FILTER = "limit"

    val renderableColumns = listOf(DataprocClusterInfo::name, DataprocClusterInfo::state, DataprocClusterInfo::stateChanged,
                                   DataprocClusterInfo::workers, DataprocClusterInfo::imageVersion, DataprocClusterInfo::id,
                                   DataprocClusterInfo::stateDetail)

    fun fromCluster(cluster: Cluster) = DataprocClusterInfo(
      cluster.clusterUuid, cluster.clusterName, cluster.status.state,
      cluster.status.takeIf { it.hasStateStartTime() }?.stateStartTime?.let { Date(it.seconds * 1000 + it.nanos / 1_000_000) },
      cluster.config.workerConfig.numInstances, cluster.config.softwareConfig.imageVersion, cluster.status.detail)
  }
}
