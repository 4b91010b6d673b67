/*
 * Creates the Databricks monitoring tool window. The base factory gets the controller id, the
 * shared connection group id and a localized title, and content setup is handed to the project's
 * monitoring controller.
 */
package com.jetbrains.bigdatatools.databricks.toolwindow

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindow
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.MonitoringToolWindowFactory
import com.jetbrains.bigdatatools.databricks.settings.DatabricksSettingsIds
import com.jetbrains.bigdatatools.databricks.util.DbMessagesBundle

class DatabricksToolWindowFactory : MonitoringToolWindowFactory() {
  override val controllerId = "DatabricksToolWindow"

  override val connectionGroupId = DatabricksSettingsIds.GROUP_ID

  override val title = DbMessagesBundle.message("toolwindow.title")

  override fun createToolWindowContent(project: Project, toolWindow: ToolWindow) {
    // If no controller is returned for the project, the safe call skips setup.
    DatabricksMonitoringToolWindowController.getInstance(project)?.setUp(toolWindow)
  }
}
