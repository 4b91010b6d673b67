/*
 * Renames the connection behind one selected driver in a mounted remote file system pane. The
 * action is shown and enabled only for a mounted, single-driver selection. On invocation it looks
 * up the stored connection by the driver's external id and prompts for a name, prefilled with the
 * current one. It then saves the new name through the connection manager, marking only the name
 * key as changed.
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

class RenameDriverAction : RfsNameOperatingAction(MessagesBundle.message("rfs.action.rename")) {
  override fun update(e: AnActionEvent) {
    RfsProjectPaneActionBase.withRfsPane(e) {
      // Both conditions must hold, so a selection of several drivers hides the action.
      e.presentation.isVisible = isMount && isSingleDriverSelect
      e.presentation.isEnabled = e.presentation.isVisible
    }
  }

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun actionPerformed(e: AnActionEvent) {
    RfsProjectPaneActionBase.withRfsPane(e) {
      val driver = selectedDriver ?: return
      val manager = RfsConnectionDataManager.getInstance() ?: return

      // The driver's externalId is used as the connection id; if no connection matches, the action
      // ends without a dialog.
      val connData = manager.getConnectionById(project, driver.externalId)
      if (connData == null)
        return

      val name = showRenameDialog(connData, project)
      // A null result from the dialog leaves the connection untouched.
      if (name == null)
        return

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
      // An empty entry returns an error message that rejects it; any other text, even spaces only,
      // yields null and is accepted.
      if (it.isEmpty()) return@showInputDialogWithDescription MessagesBundle.message("validation.connection.should.not.empty")
      null
    }
  }
}
