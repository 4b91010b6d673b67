/*
 * Fetches cluster info, metrics and scheduler data from a YARN ResourceManager and maps each JSON
 * answer to a typed object. A connect first opens an SSH tunnel when the settings need one, then
 * requests the cluster info, so the connect fails whenever that request fails. Each getter
 * prefixes its path with the API root, sends a GET through the shared restClient and unwraps the
 * answer's single top-level field through a private wrapper class.
 */
package com.jetbrains.hadoop.monitoring.client

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.common.connection.tunnel.BdtSshTunnelService
import com.jetbrains.bigdatatools.common.connection.tunnel.UriTunnelHandler
import com.jetbrains.bigdatatools.common.monitoring.connection.MonitoringRestClient
import com.jetbrains.bigdatatools.common.settings.connections.httpUrl
import com.jetbrains.bigdatatools.common.util.BdtJson
import com.jetbrains.hadoop.monitoring.rest.resourcemanager.dao.ClusterInfo
import com.jetbrains.hadoop.monitoring.rest.resourcemanager.dao.ClusterMetricsInfo
import com.jetbrains.hadoop.monitoring.settings.HadoopConnectionData
import com.jetbrains.hadoop.monitoring.settings.toConnectionConfig

/**
 * Reads the REST API (/ws/v1/cluster) of a YARN ResourceManager.
 */
class HadoopMonitoringClient(project: Project?, private val connectionData: HadoopConnectionData)
  : MonitoringRestClient(project, connectionData.toConnectionConfig()) {
  private var tunnel: UriTunnelHandler? = null

  init {
    // All API paths start with a slash, so a trailing slash on the base URL is dropped to avoid a
    // double slash in request URLs.
    restClient.url = restClient.url.removeSuffix("/")
  }

  override fun connectInner(calledByUser: Boolean) {
    // Only the first connect that gets a tunnel stores it; later connects keep the tunnel and its
    // base URL. The tunnel is disposed together with this client.
    if (tunnel == null) {
      BdtSshTunnelService.createIfRequired(project, connectionData.tunnelData, httpUrl(connectionData), connectionData.innerId, false)?.let {
        Disposer.register(this, it)
        tunnel = it
        restClient.url = it.tunnelledUri.removeSuffix("/")
      }
    }
    getClusterInfo()
  }

  fun getClusterInfo(): ClusterInfo = get("/info", ClusterInfoAnswer::class.java).clusterInfo

  fun getClusterMetricsInfo(): ClusterMetricsInfo = get("/metrics", ClusterMetricsAnswer::class.java).clusterMetrics

  /**
   * The scheduler's own description, whose fields depend on the kind of scheduler.
   */
  fun getSchedulerInfo(): Map<String, Any?> = get("/scheduler", SchedulerAnswer::class.java).scheduler.schedulerInfo

  private fun <T> get(uri: String, clazz: Class<T>): T = BdtJson.fromJsonToClass(restClient.performGetRequest(API + uri), clazz)

  /**
   * Each answer carries its payload under one named field, e.g. {"clusterInfo": {...}}, which
   * these wrappers read.
   */
  private class ClusterInfoAnswer(val clusterInfo: ClusterInfo)
  private class ClusterMetricsAnswer(val clusterMetrics: ClusterMetricsInfo)
  private class SchedulerAnswer(val scheduler: Scheduler)
  private class Scheduler(val schedulerInfo: Map<String, Any?>)

  companion object {
    private const val API = "/ws/v1/cluster"
  }
}
