/*
 * Base factory for a monitoring tool window whose availability depends on the connection group the
 * subclass names. The window is available only when that group has at least one enabled
 * connection. On init it sets the stripe title and, if the window is not yet available, attaches
 * an activator that is disposed together with the tool window.
 */
package com.jetbrains.bigdatatools.common.monitoring.toolwindow

import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowFactory
import com.jetbrains.bigdatatools.common.settings.manager.RfsConnectionDataManager

abstract class MonitoringToolWindowFactory : ToolWindowFactory, DumbAware {
  protected abstract val connectionGroupId: String
  protected abstract val controllerId: String
  protected abstract val title: String

  override fun init(toolWindow: ToolWindow) {
    toolWindow.stripeTitle = title
    if (!toolWindow.isAvailable) {
      val controller = ToolWindowActivator(controllerId, connectionGroupId)
      Disposer.register(toolWindow.disposable, controller)
    }
  }

  /**
   * Yields false when the manager instance or the connection list is null.
   */
  override fun shouldBeAvailable(project: Project) = RfsConnectionDataManager.getInstance()
                                                      ?.getConnectionsByGroupId(connectionGroupId, project)
                                                      ?.filter { it.isEnabled }
                                                      ?.isNotEmpty() ?: false
}
