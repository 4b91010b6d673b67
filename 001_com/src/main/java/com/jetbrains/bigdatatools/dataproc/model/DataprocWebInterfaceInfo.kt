package com.jetbrains.bigdatatools.dataproc.model

import com.google.cloud.dataproc.v1.Cluster
import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo

/**
 * A web interface of a cluster's components that the component gateway gives an address.
 */
data class DataprocWebInterfaceInfo(val name: String, val url: String) : RemoteInfo {
  companion object {
    fun getRenderableColumns() = listOf(DataprocWebInterfaceInfo::name, DataprocWebInterfaceInfo::url)

    fun fromCluster(cluster: Cluster): List<DataprocWebInterfaceInfo> =
      cluster.config.endpointConfig.httpPortsMap.map { (name, url) -> DataprocWebInterfaceInfo(name, url) }.sortedBy { it.name }
  }
}
