/*
 * Empties a Zeppelin driver's whole trash back into place with one action. It takes the driver
 * from the selected node and asks the user for a yes/no confirmation. It then calls the driver's
 * restoreAllFromTrash and reports a generic failure if that returns false. The action is visible
 * only when a single driver's trash is selected.
 */
package com.intellij.bigdatatools.zeppelin.drivers.actions

import com.intellij.bigdatatools.zeppelin.drivers.ZeppelinDriver
import com.intellij.bigdatatools.zeppelin.utils.ZepMessagesBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.jetbrains.bigdatatools.rfs.projectview.actions.RfsPaneActionsOwner
import com.jetbrains.bigdatatools.rfs.projectview.actions.RfsProjectPaneAction
import com.jetbrains.bigdatatools.rfs.projectview.actions.RfsProjectPaneActionFactory

class ZeppelinRestoreAllActionFactory : RfsProjectPaneActionFactory() {
  override fun createActions(project: Project, pane: RfsPaneActionsOwner): Collection<RfsProjectPaneAction> {
    return listOf(RestoreAllAction(pane, project))
  }

  private class RestoreAllAction(pane: RfsPaneActionsOwner,
                                 private val project: Project) : ZeppelinPaneAction(pane,
                                                                                    ZepMessagesBundle.message("rfs.action.restoreAll"),
                                                                                    AllIcons.Diff.Revert) {
    override fun actionPerformed(e: AnActionEvent) {
      // With no driver node selected, the action does nothing.
      val rfsNode = getSelectedDriverNode() ?: return
      val driver = rfsNode.driver as ZeppelinDriver

      val result = Messages.showYesNoDialog(project, ZepMessagesBundle.message("action.restore.note.mesage"),
                                            ZepMessagesBundle.message("action.confirmation"),
                                            Messages.getQuestionIcon())
      // Any answer other than Yes, including closing the dialog, cancels the restore.
      if (result != Messages.YES) return

      if (!driver.restoreAllFromTrash()) {
        // The report names the operation "Restore all"; it gives no details about which notes
        // failed.
        RfsProjectPaneAction.reportActionFailure("Restore all")
      }
    }

    override fun update(e: AnActionEvent) {
      // Visibility depends only on a single driver selection and the trash node, and enabling also
      // needs the driver to be loaded.
      e.presentation.isVisible = isSingleDriverSelect() && isTrash()
      e.presentation.isEnabled = e.presentation.isVisible && isLoaded()
    }
  }
}
