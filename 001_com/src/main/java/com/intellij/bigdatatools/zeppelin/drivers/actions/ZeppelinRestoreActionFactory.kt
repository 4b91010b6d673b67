/*
 * Restores selected Zeppelin items from the trash by reusing the delete-action machinery. The base
 * class calls doDelete for each file, and here doDelete restores the file instead of removing it.
 * Failed restores add their paths to the shared errors list. The action appears only in a Zeppelin
 * pane's trash.
 */
package com.intellij.bigdatatools.zeppelin.drivers.actions

import com.intellij.bigdatatools.zeppelin.drivers.fileinfo.ZeppelinFileInfo
import com.intellij.bigdatatools.zeppelin.utils.ZepMessagesBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.rfs.projectview.actions.RfsDeleteActionBase
import com.jetbrains.bigdatatools.rfs.projectview.actions.RfsPaneActionsOwner
import com.jetbrains.bigdatatools.rfs.projectview.actions.RfsProjectPaneAction
import com.jetbrains.bigdatatools.rfs.projectview.actions.RfsProjectPaneActionFactory

class ZeppelinRestoreActionFactory : RfsProjectPaneActionFactory() {
  override fun createActions(project: Project, pane: RfsPaneActionsOwner): Collection<RfsProjectPaneAction> {
    return listOf(RestoreAction(pane))
  }

  private class RestoreAction(pane: RfsPaneActionsOwner) : RfsDeleteActionBase(pane,
                                                                               ZepMessagesBundle.message("rfs.action.restore"),
                                                                               ZepMessagesBundle.message("rfs.action.restore.descr"),
                                                                               AllIcons.Diff.Revert) {
    /**
     * This prefix is the progress text shown while files are processed.
     */
    override val progressText: String = "Restoring "
    override fun getGroupId(): String = "ZEPPELIN_ACTION"

    /**
     * This always approves the whole batch, so nothing here stops a restore once it is invoked.
     */
    override fun shouldDelete(files: List<FileInfo>, project: Project?): Boolean {
      return true
    }

    override fun doDelete(fileInfo: FileInfo, errors: MutableList<String>, indicator: ProgressIndicator?): Boolean {
      // Files that are not Zeppelin files count as failures but add nothing to errors.
      if (fileInfo !is ZeppelinFileInfo) return false
      val result = fileInfo.restore()
      // externalPath identifies the file in the error list, which lets the user see which items
      // could not be restored.
      if (!result) errors.add(fileInfo.externalPath)
      return result
    }

    override fun update(e: AnActionEvent) {
      // The base is not ZeppelinPaneAction, so the Zeppelin and trash checks go through
      // ZeppelinActionsUtil with the pane.
      e.presentation.isVisible = ZeppelinActionsUtil.isZeppelin(pane) && ZeppelinActionsUtil.isInTrash(pane)
      e.presentation.isEnabled = e.presentation.isVisible && isLoaded()
    }
  }
}
