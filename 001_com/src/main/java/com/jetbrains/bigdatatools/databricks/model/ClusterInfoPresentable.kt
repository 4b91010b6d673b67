/*
 * Exposes one ClusterInfo as table cells, each column a getter computed from the wrapped record on
 * every read.
 */
package com.jetbrains.bigdatatools.databricks.model

import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo

/**
 * A row of the clusters tables; the column names are those of the tool window settings.
 */
data class ClusterInfoPresentable(val info: ClusterInfo) : RemoteInfo {
  val id: String get() = info.clusterId
  val name: String get() = info.clusterName
  val source: ClusterSource get() = info.clusterSource
  val state: ClusterState get() = info.state
  val runtime: String get() = info.sparkVersion
  /**
   * Autoscaled clusters show their range, e.g. "2-8"; fixed ones show their worker count, or "0"
   * when numWorkers is null.
   */
  val nodes: String get() = info.autoscale?.let { "${it.minWorkers}-${it.maxWorkers}" } ?: (info.numWorkers ?: 0).toString()
  val driver: String get() = info.driverNodeTypeId
  val worker: String get() = info.nodeTypeId
  val creator: String get() = info.creatorUserName

  companion object {
    /**
     * Gives the column order of the clusters tables; id is not among the columns.
     */
    val renderableColumns = listOf(ClusterInfoPresentable::name, ClusterInfoPresentable::source, ClusterInfoPresentable::state,
                                   ClusterInfoPresentable::runtime, ClusterInfoPresentable::nodes, ClusterInfoPresentable::driver,
                                   ClusterInfoPresentable::worker, ClusterInfoPresentable::creator)
  }
}
