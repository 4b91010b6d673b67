/*
 * Maps a YARN ResourceManager's cluster-metrics answer: application counts by state, memory in
 * megabytes and virtual cores each as allocated, available and total, plus container and node
 * counts. Every property defaults to zero, which also gives the class a no-argument constructor.
 * HadoopDataManager reads the properties through renderableColumns, turning each into one
 * name/value row of the metrics table.
 */
package com.jetbrains.hadoop.monitoring.rest.resourcemanager.dao

import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo

/**
 * The applications, memory, cores, containers and nodes of a YARN cluster.
 */
data class ClusterMetricsInfo(val appsSubmitted: Int = 0,
                              val appsCompleted: Int = 0,
                              val appsPending: Int = 0,
                              val appsRunning: Int = 0,
                              val appsFailed: Int = 0,
                              val appsKilled: Int = 0,
                              val allocatedMB: Long = 0,
                              val availableMB: Long = 0,
                              val totalMB: Long = 0,
                              val allocatedVirtualCores: Long = 0,
                              val availableVirtualCores: Long = 0,
                              val totalVirtualCores: Long = 0,
                              val containersAllocated: Int = 0,
                              val containersPending: Int = 0,
                              val activeNodes: Int = 0,
                              val totalNodes: Int = 0,
                              val lostNodes: Int = 0,
                              val unhealthyNodes: Int = 0) : RemoteInfo {
  companion object {
    /**
     * Display order of the metric rows; HadoopDataManager pairs each property's name with its
     * value, e.g. allocatedMB with 2048 gives ("allocatedMB", 2048). All eighteen constructor
     * properties are listed, so a new property shows up only once it is added here.
     */
    val renderableColumns = listOf(
      ClusterMetricsInfo::appsSubmitted, ClusterMetricsInfo::appsCompleted, ClusterMetricsInfo::appsPending,
      ClusterMetricsInfo::appsRunning, ClusterMetricsInfo::appsFailed, ClusterMetricsInfo::appsKilled,
      ClusterMetricsInfo::allocatedMB, ClusterMetricsInfo::availableMB, ClusterMetricsInfo::totalMB,
      ClusterMetricsInfo::allocatedVirtualCores, ClusterMetricsInfo::availableVirtualCores, ClusterMetricsInfo::totalVirtualCores,
      ClusterMetricsInfo::containersAllocated, ClusterMetricsInfo::containersPending, ClusterMetricsInfo::activeNodes,
      ClusterMetricsInfo::totalNodes, ClusterMetricsInfo::lostNodes, ClusterMetricsInfo::unhealthyNodes)
  }
}
