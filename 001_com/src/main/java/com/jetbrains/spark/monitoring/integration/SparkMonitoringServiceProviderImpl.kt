/*
 * Connects the shared monitoring integration to Spark connections. It opens tracking URLs through
 * the common openJobUrl flow, creates and registers Spark connections, and looks connections up
 * through RfsConnectionDataManager. Every lookup and add goes through a nullable manager instance,
 * so without a manager lookups give null and adds do nothing.
 */
package com.jetbrains.spark.monitoring.integration

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.integration.MonitoringOpenOptions
import com.jetbrains.bigdatatools.common.integration.MonitoringServiceProvider
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.manager.RfsConnectionDataManager
import com.jetbrains.bigdatatools.integration.SparkMonitoringServiceProvider
import com.jetbrains.spark.monitoring.settings.SparkConnectionGroup
import com.jetbrains.spark.monitoring.toolwindow.SparkMonitoringToolWindowController
import com.jetbrains.spark.monitoring.util.SMMessagesBundle
import java.net.URL

/**
 * Opens a Spark UI address in the Spark tool window: on the connection of the given id, else on the connection with the
 * same host and port, else it offers to create that connection.
 */
class SparkMonitoringServiceProviderImpl : MonitoringServiceProvider, SparkMonitoringServiceProvider {
  /**
   * Hands off to the common openJobUrl with the Spark group id; the options carry an empty
   * callback, newIsPerProject and null.
   */
  override fun openUrl(project: Project, trackingUrl: String, sparkMonitoringDriverId: String?, newIsPerProject: Boolean) =
    MonitoringServiceProvider.openJobUrl(SparkConnectionGroup.GROUP_ID, project, trackingUrl, sparkMonitoringDriverId,
                                         MonitoringOpenOptions({}, newIsPerProject, null))

  override fun openNewConnectionSettings(project: Project, perProject: Boolean) {
    // Same as the three-argument form, called with the Spark group id.
    openNewConnectionSettings(SparkConnectionGroup.GROUP_ID, project, perProject)
  }

  override fun isSupport(groupId: String): Boolean = groupId == SparkConnectionGroup.GROUP_ID

  /**
   * Whatever groupId is passed, a blank Spark connection is made and added, per project or not.
   */
  override fun openNewConnectionSettings(groupId: String, project: Project, perProject: Boolean): ConnectionData? =
    SparkConnectionGroup().createBlankData().also { add(project, perProject, it) }

  override fun typeOfMonitoring(): String = SMMessagesBundle.message("connection.group.name")

  override fun collectStatistics(project: Project) {}

  override fun createConnection(project: Project, trackingUrl: String, selectOption: MonitoringOpenOptions): ConnectionData =
    SparkConnectionGroup().createBlankData().apply {
      uri = trackingUrl
      name = URL(trackingUrl).let { "Spark ${it.host}:${it.port}" }
    }.also { add(project, selectOption.isPerProject, it) }

  override fun openToolWindowController(project: Project, trackingUrl: String, connection: ConnectionData) =
    SparkMonitoringToolWindowController.getInstance(project).focusOn(connection.innerId)

  override fun getConnectionById(project: Project, monitoringDriverId: String): ConnectionData? =
    RfsConnectionDataManager.getInstance()?.getConnectionById(project, monitoringDriverId)

  override fun getConnectionsByProject(project: Project): List<ConnectionData>? =
    RfsConnectionDataManager.getInstance()?.getConnectionsByGroupId(SparkConnectionGroup.GROUP_ID, project)

  /**
   * Adds data under the project only when perProject is true, otherwise with a null project.
   */
  private fun add(project: Project, perProject: Boolean, data: ConnectionData) =
    RfsConnectionDataManager.getInstance()?.addConnection(if (perProject) project else null, data)
}
