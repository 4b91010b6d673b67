/*
 * Runs the EMR monitoring tool window as a project service, supplying the EMR specifics to the
 * shared monitoring controller: which connections it accepts, which connection factory it uses and
 * which controller fills a connection's tab. A tab's main view is an EmrClusterListController
 * backed by that connection's EmrDataManager. focusOn brings the window forward, selects the
 * connection's tab and can ask the list controller to select a cluster, which it defers until the
 * list contains it.
 */
package org.com.jetbrains.bigdatatools.aws.emr.toolwindow

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowManager
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.MonitoringToolWindowController
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionFactory
import com.jetbrains.bigdatatools.monitoring.toolwindow.ComponentController
import org.com.jetbrains.bigdatatools.aws.emr.data.EmrDataManager
import org.com.jetbrains.bigdatatools.aws.emr.settings.EmrConnectionData
import org.com.jetbrains.bigdatatools.aws.emr.settings.EmrConnectionGroup
import org.com.jetbrains.bigdatatools.aws.emr.toolwindow.controllers.EmrClusterListController

/**
 * The EMR tool window: a tab per EMR connection with its clusters and the selected cluster's pages.
 */
class EmrToolWindowController(project: Project) : MonitoringToolWindowController(project) {
  override val helpTopicId: String = "big.data.tools.emr"

  override val settings: EmrToolWindowSettings = EmrToolWindowSettings.getInstance()

  override fun createConnectionGroup(): ConnectionFactory<*> = EmrConnectionGroup()

  override fun isSupportedData(connectionData: ConnectionData): Boolean = connectionData is EmrConnectionData

  /**
   * Throws when no data manager exists for the connection's innerId, so the manager must be set up
   * before the tab is created.
   */
  override fun createMainController(connectionData: ConnectionData): ComponentController =
    EmrClusterListController(project, EmrDataManager.getInstance(connectionData.innerId, project) ?: error("Data Manager is not inited"))

  override fun focusOn(connectionId: String) {
    focusOn(connectionId, null)
  }

  /**
   * Shows the tool window with the tab of the connection and, when given, its cluster selected.
   */
  fun focusOn(connectionId: String, clusterId: String?) {
    val toolWindow = ToolWindowManager.getInstance(project).getToolWindow(TOOL_WINDOW_ID) ?: return
    // The tab lookup and selection run in the callback passed to show, so they happen once the
    // window is shown. A missing window or tab makes the call do nothing.
    toolWindow.show {
      val contentManager = toolWindow.contentManager
      val content = contentManager.contents.firstOrNull { it.getUserData(CONNECTION_ID) == connectionId } ?: return@show
      contentManager.setSelectedContent(content)
      // The cluster id is used only when the tab's page controller is an EmrClusterListController;
      // otherwise it is ignored.
      clusterId?.let { (content.getUserData(PAGE_CONTROLLER_ID) as? EmrClusterListController)?.selectCluster(it) }
    }
  }

  companion object {
    const val TOOL_WINDOW_ID: String = "EmrToolWindow"

    fun getInstance(project: Project): EmrToolWindowController = project.getService(EmrToolWindowController::class.java)
  }
}
