/*
 * Registers itself as a connection settings listener on creation and removes itself on dispose.
 * When a connection of its group is added or modified and is enabled, it marks the tool window
 * available. This class never sets availability to false.
 */
package com.jetbrains.bigdatatools.common.monitoring.toolwindow

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.wm.ToolWindowManager
import com.jetbrains.bigdatatools.common.settings.ConnectionSettingsListener
import com.jetbrains.bigdatatools.common.settings.ModificationKey
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.manager.RfsConnectionDataManager

/**
 * Makes the tool window available once its group has an enabled connection.
 */
class ToolWindowActivator(private val toolWindowId: String, private val connectionGroupId: String) : ConnectionSettingsListener, Disposable {
  override val id: String
    get() = "ToolWindowActivator:$toolWindowId"

  init {
    RfsConnectionDataManager.getInstance()?.addListener(this)
  }

  override fun onConnectionAdded(project: Project?, newConnectionData: ConnectionData) = update(project, newConnectionData)

  override fun onConnectionModified(project: Project?, connectionData: ConnectionData, modified: MutableCollection<ModificationKey>) =
    update(project, connectionData)

  private fun update(project: Project?, connectionData: ConnectionData) {
    if (connectionData.groupId != connectionGroupId || !connectionData.isEnabled) return
    // A connection event with no project applies to every open project, so the window becomes
    // available in all of them.
    val projects = project?.let { listOf(it) } ?: ProjectManager.getInstance().openProjects.toList()
    projects.forEach { ToolWindowManager.getInstance(it).getToolWindow(toolWindowId)?.setAvailable(true) }
  }

  override fun dispose() {
    RfsConnectionDataManager.getInstance()?.removeListener(this)
  }
}
