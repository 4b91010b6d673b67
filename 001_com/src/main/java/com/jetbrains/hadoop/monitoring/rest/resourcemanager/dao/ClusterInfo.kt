/*
 * Maps the ResourceManager's cluster-info answer; every property has a default, so the class also
 * has a no-argument constructor.
 */
package com.jetbrains.hadoop.monitoring.rest.resourcemanager.dao

import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import java.util.Date

/**
 * The general information of a YARN cluster, as its ResourceManager reports it.
 */
data class ClusterInfo(val id: Long = 0,
                       val startedOn: Long = 0,
                       val state: String? = null,
                       val haState: String? = null,
                       val rmStateStoreName: String? = null,
                       val resourceManagerVersion: String? = null,
                       val hadoopVersion: String? = null) : RemoteInfo {
  /**
   * Date(Long) reads startedOn as milliseconds since the epoch.
   */
  val started: Date
    get() = Date(startedOn)

  companion object {
    // Display order of the info rows; started is listed instead of the raw startedOn number.
    val renderableColumns = listOf(ClusterInfo::id, ClusterInfo::started, ClusterInfo::state, ClusterInfo::haState,
                                   ClusterInfo::rmStateStoreName, ClusterInfo::resourceManagerVersion, ClusterInfo::hadoopVersion)
  }
}
