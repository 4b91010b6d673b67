/*
 * Offers a rename for a connection shown as disabled in the remote file system pane. The action
 * appears only when the pane reports a disabled connection. On invocation it asks for a new name
 * and stores it in the node's connection data. It then passes that data to the connection manager,
 * with the name key as the only changed setting.
 */
package com.jetbrains.bigdatatools.common.rfs.projectview.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.ui.BdtMessages
import com.jetbrains.bigdatatools.common.settings.CommonSettingsKeys
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.manager.RfsConnectionDataManager
import com.jetbrains.bigdatatools.common.util.MessagesBundle

class RenameDisabledConnectionAction : RfsNameOperatingAction(MessagesBundle.message("rfs.action.rename")) {
  override fun update(e: AnActionEvent) {
    RfsProjectPaneActionBase.withRfsPane(e) {
      e.presentation.isVisible = isDisabledConnection
      // Enabled follows visibility, so the action is never shown greyed out.
      e.presentation.isEnabled = e.presentation.isVisible
    }
  }

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun actionPerformed(e: AnActionEvent) {
    RfsProjectPaneActionBase.withRfsPane(e) {
      // If there is no disabled node, no connection data on it, or no manager, the action ends
      // before any dialog opens.
      val node = disabledConnectionNode ?: return
      val connData = node.connectionData ?: return
      val manager = RfsConnectionDataManager.getInstance() ?: return

      val name = showRenameDialog(connData, project)
      if (name == null)
        return

      // The name is set before modifyConnection, so the manager receives the already renamed data.
      connData.name = name
      manager.modifyConnection(project, connData, listOf(CommonSettingsKeys.NAME_KEY))
    }
  }

  private fun showRenameDialog(connData: ConnectionData, project: Project): String? {
    return BdtMessages.showInputDialogWithDescription(project,
                                                      MessagesBundle.message("action.rename.dialog.title", "connection"),
                                                      MessagesBundle.message("action.rename.dialog.label", "connection"),
                                                      null,
                                                      connData.name) {
      // A returned message rejects the input and null accepts it; only the empty string is
      // rejected, so a name made only of spaces passes.
      if (it.isEmpty()) return@showInputDialogWithDescription MessagesBundle.message("validation.connection.should.not.empty")
      null
    }
  }
}
