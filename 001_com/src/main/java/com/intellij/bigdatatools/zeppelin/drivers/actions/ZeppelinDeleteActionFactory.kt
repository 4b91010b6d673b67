/*
 * Builds the pane action that permanently deletes Zeppelin notes which are already in the trash.
 * The shared delete base drives the flow: it asks for confirmation through shouldDelete, then
 * calls doDelete for each file and collects failure texts in the errors list. The action is bound
 * to the standard delete shortcut and is shown only while the pane is browsing a Zeppelin trash.
 */
package com.intellij.bigdatatools.zeppelin.drivers.actions

import com.intellij.bigdatatools.zeppelin.drivers.fileinfo.ZeppelinFileInfo
import com.intellij.bigdatatools.zeppelin.utils.ZepMessagesBundle
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.presentableText
import com.jetbrains.bigdatatools.rfs.projectview.actions.RfsDeleteActionBase
import com.jetbrains.bigdatatools.rfs.projectview.actions.RfsPaneActionsOwner
import com.jetbrains.bigdatatools.rfs.projectview.actions.RfsProjectPaneAction
import com.jetbrains.bigdatatools.rfs.projectview.actions.RfsProjectPaneActionFactory

class ZeppelinDeleteActionFactory : RfsProjectPaneActionFactory() {
  override fun createActions(project: Project, pane: RfsPaneActionsOwner): Collection<RfsProjectPaneAction> {
    return listOf(DeleteAction(pane).also { it.installShortcutId("\$Delete") })
  }

  private class DeleteAction(pane: RfsPaneActionsOwner) : RfsDeleteActionBase(pane,
                                                                              ZepMessagesBundle.message("rfs.action.delete"),
                                                                              ZepMessagesBundle.message("rfs.action.delete.descr")) {
    override val progressText: String
      get() = "Deleting"

    override fun getGroupId(): String = "ZEPPELIN_ACTION"

    /**
     * The confirmation message is the trash-specific one, because this action only ever runs on
     * notes already in the trash.
     */
    override fun shouldDelete(files: List<FileInfo>, project: Project?): Boolean =
      askConfirmation(project = project, message = ZepMessagesBundle.message("action.delete.from.trash.message"))

    override fun doDelete(fileInfo: FileInfo, errors: MutableList<String>, indicator: ProgressIndicator?): Boolean {
      // Non-Zeppelin entries are rejected without adding an error text, so they fail silently.
      if (fileInfo !is ZeppelinFileInfo) return false
      val removed = fileInfo.removeFromTrash()
      // On failure the driver-qualified path is recorded so the base class can report which notes
      // could not be removed.
      if (!removed) errors.add(presentableText(fileInfo.driver, fileInfo.path))
      return removed
    }

    override fun update(e: AnActionEvent) {
      e.presentation.isVisible = ZeppelinActionsUtil.isZeppelin(pane) && ZeppelinActionsUtil.isInTrash(pane)
      // A visible action stays disabled until the pane content has loaded.
      e.presentation.isEnabled = e.presentation.isVisible && isLoaded()
    }
  }
}
