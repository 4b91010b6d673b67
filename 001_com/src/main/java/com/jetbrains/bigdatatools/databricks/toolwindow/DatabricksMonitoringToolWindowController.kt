/*
 * Plugs Databricks into the generic monitoring tool window. It supplies the help topic, settings
 * and a connection group for creating connections, and it gives each Databricks connection a
 * ConnectionPageController as its main page while refusing other connection data. The controller
 * is a project service looked up through getInstance.
 */
package com.jetbrains.bigdatatools.databricks.toolwindow

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowManager
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.MonitoringToolWindowController
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionFactory
import com.jetbrains.bigdatatools.databricks.rfs.DatabricksConnectionData
import com.jetbrains.bigdatatools.databricks.settings.DatabricksConnectionGroup
import com.jetbrains.bigdatatools.databricks.toolwindow.config.DatabricksToolWindowSettings
import com.jetbrains.bigdatatools.databricks.toolwindow.controllers.ConnectionPageController
import com.jetbrains.bigdatatools.monitoring.toolwindow.ComponentController

class DatabricksMonitoringToolWindowController(project: Project) : MonitoringToolWindowController(project) {
  override val helpTopicId: String = "big.data.tools.databricks"

  override val settings: DatabricksToolWindowSettings = DatabricksToolWindowSettings.getInstance()

  override fun createConnectionGroup(): ConnectionFactory<*> = DatabricksConnectionGroup()

  /**
   * Only DatabricksConnectionData passes, which the cast in createMainController relies on.
   */
  override fun isSupportedData(connectionData: ConnectionData): Boolean = connectionData is DatabricksConnectionData

  override fun createMainController(connectionData: ConnectionData): ComponentController =
    ConnectionPageController(project, connectionData as DatabricksConnectionData)

  /**
   * Shows the tool window with the tab of the connection selected.
   */
  override fun focusOn(connectionId: String) {
    // Does nothing when the project has no tool window with this id.
    val toolWindow = ToolWindowManager.getInstance(project).getToolWindow(TOOL_WINDOW_ID) ?: return
    // The selection runs in show's callback; when no tab carries the id, the window shows with its
    // current tab.
    toolWindow.show {
      val contentManager = toolWindow.contentManager
      // Tabs are matched by their CONNECTION_ID user data, and the first match wins.
      contentManager.contents.firstOrNull { it.getUserData(CONNECTION_ID) == connectionId }?.let {
        contentManager.setSelectedContent(it)
      }
    }
  }

  companion object {
    const val TOOL_WINDOW_ID: String = "DatabricksToolWindow"

    /**
     * Null if the project returns no such service.
     */
    fun getInstance(project: Project): DatabricksMonitoringToolWindowController? =
      project.getService(DatabricksMonitoringToolWindowController::class.java)
  }
}
