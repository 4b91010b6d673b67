/*
 * Project service that fills the Hadoop tool window. It accepts only HadoopConnectionData and
 * builds one cluster page per connection. If building the page throws IllegalStateException, an
 * error panel with the connection id and the exception message takes its place. focusOn shows the
 * window and selects the tab of a given connection.
 */
package com.jetbrains.hadoop.monitoring.toolwindow

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.ToolWindowManager
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.MonitoringToolWindowController
import com.jetbrains.bigdatatools.common.settings.ConnectionSettings
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionFactory
import com.jetbrains.bigdatatools.monitoring.toolwindow.ComponentController
import com.jetbrains.hadoop.monitoring.settings.HadoopConnectionData
import com.jetbrains.hadoop.monitoring.settings.HadoopConnectionGroup
import javax.swing.JComponent

class HadoopToolWindowController(project: Project) : MonitoringToolWindowController(project) {
  override val helpTopicId: String = "big.data.tools.hadoop"

  override val settings: HadoopToolWindowSettings = HadoopToolWindowSettings.getInstance()

  override fun createConnectionGroup(): ConnectionFactory<*> = HadoopConnectionGroup()

  override fun isSupportedData(connectionData: ConnectionData): Boolean = connectionData is HadoopConnectionData

  /**
   * The cluster page of the connection, or the error panel when the connection has no data yet.
   */
  override fun createMainController(connectionData: ConnectionData): ComponentController = object : ComponentController {
    override val component: JComponent = try {
      // The page is registered as a child of this controller object, so it is disposed together
      // with it.
      ClusterInfo(project, connectionData as HadoopConnectionData).also { Disposer.register(this, it) }.component
    }
    catch (t: IllegalStateException) {
      ErrorPanel(project, connectionData.innerId, t.message)
    }

    override fun dispose() {}
  }

  override fun focusOn(connectionId: String) {
    // Does nothing when the tool window isn't registered in the project.
    val toolWindow = ToolWindowManager.getInstance(project).getToolWindow(TOOL_WINDOW_ID) ?: return
    // Selection waits for the window to be shown; a tab is matched by its CONNECTION_ID user data,
    // and when no tab matches, the selection stays as it is.
    toolWindow.show {
      val contentManager = toolWindow.contentManager
      contentManager.contents.firstOrNull { it.getUserData(CONNECTION_ID) == connectionId }?.let {
        contentManager.setSelectedContent(it)
      }
    }
  }

  companion object {
    const val TOOL_WINDOW_ID: String = "HadoopMonitoringToolWindow"

    fun getInstance(project: Project): HadoopToolWindowController = project.getService(HadoopToolWindowController::class.java)

    fun openHadoopSettings(project: Project, connectionId: String) = ConnectionSettings.open(project, connectionId)
  }
}
