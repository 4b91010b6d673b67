/*
 * Project service behind the Flink tool window. It supplies the shared settings, the connection
 * group, the test that tells Flink connections apart, and the page built for each connection. A
 * connection's page needs its FlinkDataManager to exist already, looked up by the connection's
 * innerId. focusOn later brings a connection's tab to the front by that id.
 */
package com.jetbrains.bigdatatools.flink.toolwindow

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowManager
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.MonitoringToolWindowController
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionFactory
import com.jetbrains.bigdatatools.flink.data.FlinkDataManager
import com.jetbrains.bigdatatools.flink.rfs.FlinkConnectionData
import com.jetbrains.bigdatatools.flink.settings.FlinkConnectionGroup
import com.jetbrains.bigdatatools.flink.toolwindow.config.FlinkToolWindowSettings
import com.jetbrains.bigdatatools.flink.toolwindow.controllers.FlinkConnectionPageController
import com.jetbrains.bigdatatools.monitoring.toolwindow.ComponentController

class FlinkMonitoringToolWindowController(project: Project) : MonitoringToolWindowController(project) {
  override val helpTopicId: String = "big.data.tools.flink"

  override val settings: FlinkToolWindowSettings = FlinkToolWindowSettings.getInstance()

  override fun createConnectionGroup(): ConnectionFactory<*> = FlinkConnectionGroup()

  override fun isSupportedData(connectionData: ConnectionData): Boolean = connectionData is FlinkConnectionData

  /**
   * Throws IllegalStateException when no data manager is registered for the connection's innerId,
   * so the manager must exist before the page is created.
   */
  override fun createMainController(connectionData: ConnectionData): ComponentController =
    FlinkConnectionPageController(project, FlinkDataManager.getInstance(connectionData.innerId, project) ?: error("Data Manager is not inited"))

  /**
   * Shows the tool window with the tab of the connection selected.
   */
  override fun focusOn(connectionId: String) {
    val toolWindow = ToolWindowManager.getInstance(project).getToolWindow(TOOL_WINDOW_ID) ?: return
    toolWindow.show {
      val contentManager = toolWindow.contentManager
      // A tab is matched by the CONNECTION_ID user data it carries. When no tab matches, the tool
      // window is still shown and the selection is left as it was.
      contentManager.contents.firstOrNull { it.getUserData(CONNECTION_ID) == connectionId }?.let {
        contentManager.setSelectedContent(it)
      }
    }
  }

  companion object {
    const val TOOL_WINDOW_ID: String = "FlinkToolWindow"

    fun getInstance(project: Project): FlinkMonitoringToolWindowController =
      project.getService(FlinkMonitoringToolWindowController::class.java)
  }
}
