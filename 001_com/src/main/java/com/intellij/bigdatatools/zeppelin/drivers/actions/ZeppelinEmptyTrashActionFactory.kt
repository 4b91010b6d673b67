/*
 * Builds the pane action that empties a Zeppelin server's trash in one step. The action works on
 * the selected driver node and calls the driver's emptyTrash after the user confirms a warning
 * dialog. It is visible only when a single driver is selected and the trash is being shown, and it
 * is enabled once the pane has loaded.
 */
package com.intellij.bigdatatools.zeppelin.drivers.actions

import com.intellij.bigdatatools.zeppelin.drivers.ZeppelinDriver
import com.intellij.bigdatatools.zeppelin.utils.ZepMessagesBundle
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.jetbrains.bigdatatools.rfs.projectview.actions.RfsPaneActionsOwner
import com.jetbrains.bigdatatools.rfs.projectview.actions.RfsProjectPaneAction
import com.jetbrains.bigdatatools.rfs.projectview.actions.RfsProjectPaneActionFactory

class ZeppelinEmptyTrashActionFactory : RfsProjectPaneActionFactory() {
  override fun createActions(project: Project, pane: RfsPaneActionsOwner): Collection<RfsProjectPaneAction> {
    return listOf(EmptyTrashAction(pane, project))
  }

  private class EmptyTrashAction(pane: RfsPaneActionsOwner, private val project: Project) : ZeppelinPaneAction(pane,
                                                                                                               ZepMessagesBundle.message(
                                                                                                                 "rfs.action.emptyTrash")) {
    override fun actionPerformed(e: AnActionEvent) {
      // With no single driver node selected, the action does nothing.
      val node = getSelectedDriverNode() ?: return
      // This cast assumes the selected driver is a ZeppelinDriver and throws otherwise.
      val driver = node.driver as ZeppelinDriver
      // Any answer other than YES, including closing the dialog, cancels the action before
      // anything is removed.
      if (Messages.showYesNoDialog(project, "Notes under trash will be removed permanently.\n" +
                                            "This cannot be undone. Are you sure?", "Confirmation",
                                   Messages.getWarningIcon()) != Messages.YES) return
      // emptyTrash reports failure by returning false, which is turned into a generic failure
      // notice here.
      if (!driver.emptyTrash()) {
        RfsProjectPaneAction.reportActionFailure("Empty trash")
        return
      }
    }

    override fun update(e: AnActionEvent) {
      e.presentation.isVisible = isSingleDriverSelect() && isTrash()
      e.presentation.isEnabled = e.presentation.isVisible && isLoaded()
    }
  }
}
