/*
 * Registers the EMR tool window with the shared monitoring factory by giving it the controller id,
 * the EMR connection group id and the title. Building the content is handed to the project's
 * EmrToolWindowController, which receives the tool window through setUp.
 */
package org.com.jetbrains.bigdatatools.aws.emr.toolwindow

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindow
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.MonitoringToolWindowFactory
import org.com.jetbrains.bigdatatools.aws.emr.settings.EmrConnectionGroup
import org.com.jetbrains.bigdatatools.aws.emr.util.EmrMessagesBundle

class EmrToolWindowFactory : MonitoringToolWindowFactory() {
  override val controllerId: String = EmrToolWindowController.TOOL_WINDOW_ID

  override val connectionGroupId: String = EmrConnectionGroup.ID

  override val title: String = EmrMessagesBundle.message("toolwindow.title")

  override fun createToolWindowContent(project: Project, toolWindow: ToolWindow) {
    EmrToolWindowController.getInstance(project).setUp(toolWindow)
  }
}
