/*
 * Declares the Hadoop tool window for the shared monitoring factory (its id, connection group and
 * localized title) and hands content creation to the project's controller.
 */
package com.jetbrains.hadoop.monitoring.toolwindow

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindow
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.MonitoringToolWindowFactory
import com.jetbrains.hadoop.monitoring.settings.HadoopSettingsIds
import com.jetbrains.hadoop.monitoring.util.HadoopMessagesBundle

class HadoopToolWindowFactory : MonitoringToolWindowFactory() {
  override val controllerId: String = HadoopToolWindowController.TOOL_WINDOW_ID

  override val connectionGroupId: String = HadoopSettingsIds.GROUP_ID

  override val title: String = HadoopMessagesBundle.message("toolwindow.title")

  override fun createToolWindowContent(project: Project, toolWindow: ToolWindow) {
    // The controller is a per-project service, so every call for a project sets up the window
    // through the same instance.
    HadoopToolWindowController.getInstance(project).setUp(toolWindow)
  }
}
