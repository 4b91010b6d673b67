/*
 * Opens the connections settings dialog from an action named and iconed after one connection
 * group. It starts a new connection of that group inside the dialog and saves the settings only if
 * the user confirms.
 */
package com.jetbrains.bigdatatools.settings.paneadd

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.settings.ConnectionsConfigurable
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionGroup

class StandaloneCreateConnectionAction(private val project: Project,
                                        private val group: ConnectionGroup) : DumbAwareAction(group.name, null, group.icon) {
  override fun actionPerformed(e: AnActionEvent) {
    val commonConf = ConnectionsConfigurable(project)
    // The lambda is passed as the dialog's initialization step, so the new connection is started
    // inside the dialog being shown.
    val result = ShowSettingsUtil.getInstance().editConfigurable(project, commonConf) {
      commonConf.myUi.createNewConnectionFor(group)
    }
    // editConfigurable returns true only when the dialog closes with OK; on cancel nothing is
    // applied.
    if (result)
      commonConf.apply()
  }
}
