/*
 * Flattens a cluster's master, worker and secondary worker groups into one row per named VM
 * instance, in that group order.
 */
package com.jetbrains.bigdatatools.dataproc.model

import com.google.cloud.dataproc.v1.Cluster
import com.google.cloud.dataproc.v1.InstanceGroupConfig
import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo

/**
 * A VM instance of a cluster with the role of its instance group.
 */
data class DataprocVmInstanceInfo(val id: String, val role: String, val machineType: String, val preemptible: Boolean) : RemoteInfo {
  companion object {
    val renderableColumns = listOf(DataprocVmInstanceInfo::id, DataprocVmInstanceInfo::role, DataprocVmInstanceInfo::machineType,
                                   DataprocVmInstanceInfo::preemptible)

    /**
     * Every instance carries its group's role label, and rows come out grouped in the order of
     * this list.
     */
    fun fromCluster(cluster: Cluster): List<DataprocVmInstanceInfo> =
      listOf("Master" to cluster.config.masterConfig, "Worker" to cluster.config.workerConfig,
             "Secondary worker" to cluster.config.secondaryWorkerConfig).flatMap { (role, group) -> fromGroup(role, group) }

    private fun fromGroup(role: String, group: InstanceGroupConfig) = group.instanceNamesList.map {
      // Only the last segment of the machine type URI is kept, so ".../machineTypes/n1-standard-4"
      // gives "n1-standard-4"; a group with no instance names adds no rows.
      DataprocVmInstanceInfo(it, role, group.machineTypeUri.substringAfterLast('/'), group.isPreemptible)
    }
  }
}
