/*
 * Registers the Spark monitoring tool window by giving the shared factory its ids and localized
 * title. When content is created, it hands the window to the project's controller through setUp.
 */
package com.jetbrains.spark.monitoring.toolwindow

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindow
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.MonitoringToolWindowFactory
import com.jetbrains.spark.monitoring.util.SMMessagesBundle

class SparkMonitoringToolWindowFactory : MonitoringToolWindowFactory() {
  /**
   * Same string as SparkMonitoringToolWindowController.TOOL_WINDOW_ID.
   */
  override val controllerId: String = "SparkMonitoringToolWindow"
  override val connectionGroupId: String = "SparkMonitoringConnections"
  override val title: String = SMMessagesBundle.message("toolwindow.title")

  override fun createToolWindowContent(project: Project, toolWindow: ToolWindow) {
    SparkMonitoringToolWindowController.getInstance(project).setUp(toolWindow)
  }
}
