/*
 * Spark-specific version of the shared monitoring tool window controller: it supplies the Spark
 * connection group and settings, accepts only Spark connection data, and builds an
 * ApplicationPageController per connection. It also adds navigation that selects a connection's
 * tab and can move focus to a job or application. Tabs and their page controllers are found
 * through the CONNECTION_ID and PAGE_CONTROLLER_ID user data on each content.
 */
package com.jetbrains.spark.monitoring.toolwindow

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowManager
import com.jetbrains.bigdatatools.monitoring.toolwindow.ComponentController
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.MonitoringToolWindowController
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionFactory
import com.jetbrains.spark.monitoring.settings.BasicTableViewSettings
import com.jetbrains.spark.monitoring.settings.SparkConnectionData
import com.jetbrains.spark.monitoring.settings.SparkConnectionGroup
import com.jetbrains.spark.monitoring.ui.pages.ApplicationPageController

class SparkMonitoringToolWindowController(project: Project) : MonitoringToolWindowController(project) {
  override val helpTopicId: String = "big.data.tools.spark"

  override fun createConnectionGroup(): ConnectionFactory<*> = SparkConnectionGroup()

  override fun isSupportedData(connectionData: ConnectionData): Boolean = connectionData is SparkConnectionData

  override fun createMainController(connectionData: ConnectionData): ComponentController =
    ApplicationPageController(project, connectionData.innerId)

  override val settings: BasicTableViewSettings = BasicTableViewSettings.getInstance()

  /**
   * Plain focus passes no job or application, so it only selects and focuses the connection's tab.
   */
  override fun focusOn(connectionId: String) = focusOnExtended(connectionId)

  fun focusOnExtended(connectionId: String,
                      jobId: Int? = null,
                      applicationId: String? = null) {
    // If the tool window is not registered, the call does nothing.
    val toolWindow = ToolWindowManager.getInstance(project).getToolWindow(TOOL_WINDOW_ID) ?: return
    // The block runs once the window is shown, so the content lookup sees its current tabs.
    toolWindow.show {
      val contentManager = toolWindow.contentManager
      // Takes the first tab whose stored connection id matches; with no match nothing is selected
      // or focused.
      val content = contentManager.contents.firstOrNull {
        it.getUserData(CONNECTION_ID) == connectionId
      } ?: return@show
      contentManager.setSelectedContent(content)
      // A job id wins over an application id: if both are given, only focusOnJob runs.
      when {
        jobId != null -> {
          // A missing or differently typed controller returns early, which also skips the
          // requestFocus below.
          val controller = content.getUserData(PAGE_CONTROLLER_ID) as? ApplicationPageController ?: return@show
          controller.focusOnJob(jobId)
        }
        applicationId != null -> {
          val controller = content.getUserData(PAGE_CONTROLLER_ID) as? ApplicationPageController ?: return@show
          controller.focusOnApplication(applicationId)
        }
      }
      contentManager.requestFocus(content, true)
    }
  }

  companion object {
    const val TOOL_WINDOW_ID: String = "SparkMonitoringToolWindow"

    /**
     * Obtained as a project service, so each project shares one controller.
     */
    fun getInstance(project: Project): SparkMonitoringToolWindowController =
      project.getService(SparkMonitoringToolWindowController::class.java)
  }
}
