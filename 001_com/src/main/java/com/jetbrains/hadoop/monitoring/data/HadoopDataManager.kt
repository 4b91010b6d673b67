package com.jetbrains.hadoop.monitoring.data

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.monitoring.data.MonitoringDataManager
import com.jetbrains.bigdatatools.common.monitoring.data.model.FieldsDataModel
import com.jetbrains.bigdatatools.common.rfs.driver.manager.DriverManager
import com.jetbrains.hadoop.monitoring.client.HadoopMonitoringClient
import com.jetbrains.hadoop.monitoring.rest.resourcemanager.dao.ClusterInfo
import com.jetbrains.hadoop.monitoring.rest.resourcemanager.dao.ClusterMetricsInfo
import com.jetbrains.hadoop.monitoring.rfs.HadoopMonitoringDriver
import com.jetbrains.hadoop.monitoring.settings.HadoopConnectionData
import com.jetbrains.hadoop.monitoring.toolwindow.HadoopToolWindowSettings
import com.jetbrains.hadoop.monitoring.util.HadoopMessagesBundle

/**
 * The cluster information, metrics and scheduler of one YARN connection, as name/value lists.
 */
class HadoopDataManager(val connectionData: HadoopConnectionData, project: Project?)
  : MonitoringDataManager(project, HadoopToolWindowSettings.getInstance()) {
  override val client = HadoopMonitoringClient(project, connectionData)

  val clusterInfo = FieldsDataModel()
  val clusterMetricsInfo = FieldsDataModel()
  val schedulerInfo = FieldsDataModel()

  init {
    init()
    addDataModelUpdater(clusterInfo, HadoopMessagesBundle.message("error.load.data")) {
      val info = client.getClusterInfo()
      clusterInfo.setData(ClusterInfo.renderableColumns.map { it.name to it.get(info) })
    }
    addDataModelUpdater(clusterMetricsInfo, HadoopMessagesBundle.message("error.load.data")) {
      val metrics = client.getClusterMetricsInfo()
      clusterMetricsInfo.setData(ClusterMetricsInfo.renderableColumns.map { it.name to it.get(metrics) })
    }
    addDataModelUpdater(schedulerInfo, HadoopMessagesBundle.message("error.load.data")) {
      schedulerInfo.setData(fields(client.getSchedulerInfo()))
    }
  }

  /**
   * The name/value pairs of a JSON value, nested objects and lists flattened into dotted names; a list item that
   * is a queue goes by the queue's name.
   */
  private fun fields(json: Any?, prefix: String = ""): List<Pair<String, Any?>> = when (json) {
    is Map<*, *> -> json.entries.flatMap { (key, value) -> fields(value, "$prefix$key.") }
    is List<*> -> json.withIndex().flatMap { (i, item) -> fields(item, "$prefix${(item as? Map<*, *>)?.get("queueName") ?: i}.") }
    else -> listOf(prefix.removeSuffix(".") to if (json is Double && json % 1 == 0.0) json.toLong() else json)
  }

  override fun disposeInvalidatedData() {}

  override fun dispose() {}

  companion object {
    /**
     * The manager of the connection's driver in the project; null while the connection has no driver.
     */
    fun getInstance(connectionId: String, project: Project): HadoopDataManager? =
      (DriverManager.getDriverById(project, connectionId) as? HadoopMonitoringDriver)?.dataManager
  }
}
