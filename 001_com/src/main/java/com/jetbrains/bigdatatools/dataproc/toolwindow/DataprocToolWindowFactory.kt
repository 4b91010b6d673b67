/*
 * Registers the Dataproc monitoring tool window by giving the shared monitoring factory its
 * controller id, connection group id and localized title.
 */
package com.jetbrains.bigdatatools.dataproc.toolwindow

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindow
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.MonitoringToolWindowFactory
import com.jetbrains.bigdatatools.dataproc.util.DataprocMessagesBundle

class DataprocToolWindowFactory : MonitoringToolWindowFactory() {
  override val controllerId = "DataprocToolWindow"

  override val connectionGroupId: String = "DataprocConnectionGroup"

  override val title: String = DataprocMessagesBundle.message("dataproc.toolwindow.title")

  override fun createToolWindowContent(project: Project, toolWindow: ToolWindow) {
    val controller = DataprocToolWindowController.getInstance(project)
    // Setup is skipped when the project has no controller instance.
    controller?.setUp(toolWindow)
  }
}
