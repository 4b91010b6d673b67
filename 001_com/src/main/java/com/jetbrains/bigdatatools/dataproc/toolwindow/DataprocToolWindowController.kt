/*
 * Adapts the shared monitoring tool window to Dataproc. It accepts only Dataproc connections, uses
 * the application-wide Dataproc settings, and builds a cluster list controller for each connection
 * from that connection's data manager. focusOn finds the tab tagged with a connection id and
 * selects it once the window is shown.
 */
package com.jetbrains.bigdatatools.dataproc.toolwindow

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowManager
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.MonitoringToolWindowController
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionFactory
import com.jetbrains.bigdatatools.dataproc.data.DataprocDataManager
import com.jetbrains.bigdatatools.dataproc.settings.DataprocConnectionData
import com.jetbrains.bigdatatools.dataproc.settings.DataprocConnectionGroup
import com.jetbrains.bigdatatools.dataproc.settings.DataprocToolWindowSettings
import com.jetbrains.bigdatatools.dataproc.toolwindow.controllers.DataprocClusterListController
import com.jetbrains.bigdatatools.monitoring.toolwindow.ComponentController

/**
 * The Dataproc tool window: a tab per Dataproc connection with its clusters and the selected cluster's pages.
 */
class DataprocToolWindowController(project: Project) : MonitoringToolWindowController(project) {
  override val helpTopicId: String = "big.data.tools.dataproc"

  /**
   * One application-level settings object, shared by every project's controller.
   */
  override val settings: DataprocToolWindowSettings = DataprocToolWindowSettings.getInstance()

  override fun createConnectionGroup(): ConnectionFactory<*> = DataprocConnectionGroup()

  override fun isSupportedData(connectionData: ConnectionData): Boolean = connectionData is DataprocConnectionData

  /**
   * When getInstance returns null for the connection, error throws IllegalStateException and no
   * tab content is built.
   */
  override fun createMainController(connectionData: ConnectionData): ComponentController =
    DataprocClusterListController(project, DataprocDataManager.getInstance(connectionData.innerId, project)
                                           ?: error("Data Manager is not inited"))

  /**
   * Shows the tool window with the tab of the connection selected.
   */
  override fun focusOn(connectionId: String) {
    // Does nothing when the tool window is not registered in this project.
    val toolWindow = ToolWindowManager.getInstance(project).getToolWindow(TOOL_WINDOW_ID) ?: return
    toolWindow.show {
      val contentManager = toolWindow.contentManager
      // Tabs are matched by their CONNECTION_ID user data; if no tab matches, the current
      // selection stays.
      contentManager.contents.firstOrNull { it.getUserData(CONNECTION_ID) == connectionId }?.let { contentManager.setSelectedContent(it) }
    }
  }

  companion object {
    const val TOOL_WINDOW_ID: String = "DataprocToolWindow"

    /**
     * Project-level service: one controller per project.
     */
    fun getInstance(project: Project): DataprocToolWindowController? = project.getService(DataprocToolWindowController::class.java)
  }
}
