/*
 * Adapts the shared monitoring tool-window factory to Flink by giving its controller and
 * connection-group identifiers and a localized title, then passes content setup to the project's
 * Flink controller.
 */
package com.jetbrains.bigdatatools.flink.toolwindow

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindow
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.MonitoringToolWindowFactory
import com.jetbrains.bigdatatools.flink.util.FlinkMessagesBundle

class FlinkToolWindowFactory : MonitoringToolWindowFactory() {

  override val controllerId: String = "FlinkToolWindow"

  override val connectionGroupId: String = "FlinkConnections"

  override val title: String = FlinkMessagesBundle.message("toolwindow.title")

  override fun createToolWindowContent(project: Project, toolWindow: ToolWindow) {
    // If no controller instance is returned for the project, setUp is skipped and the window gets
    // no content.
    FlinkMonitoringToolWindowController.getInstance(project)?.setUp(toolWindow)
  }
}
