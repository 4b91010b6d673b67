/*
 * Adds a pane action, bound to the IDE's Delete shortcut, that sends Zeppelin items to the trash
 * using the RfsDeleteActionBase hooks. shouldDelete asks the user once for the whole list, and
 * doDelete handles a single FileInfo, adding its presentable path to errors when deletion reports
 * a failure. update keeps the action off the mount root and off items already in the trash.
 */
package com.intellij.bigdatatools.zeppelin.drivers.actions

import com.intellij.bigdatatools.zeppelin.utils.ZepMessagesBundle
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.IdeActions
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.presentableText
import com.jetbrains.bigdatatools.rfs.projectview.actions.RfsDeleteActionBase
import com.jetbrains.bigdatatools.rfs.projectview.actions.RfsPaneActionsOwner
import com.jetbrains.bigdatatools.rfs.projectview.actions.RfsProjectPaneAction
import com.jetbrains.bigdatatools.rfs.projectview.actions.RfsProjectPaneActionFactory

class ZeppelinMoveToTheTrashActionFactory : RfsProjectPaneActionFactory() {
  override fun createActions(project: Project, pane: RfsPaneActionsOwner): Collection<RfsProjectPaneAction> =
    listOf(MoveToTrashAction(pane).apply {
      this.installShortcutId(IdeActions.ACTION_DELETE)
    })

  private class MoveToTrashAction(pane: RfsPaneActionsOwner) :
    RfsDeleteActionBase(pane, ZepMessagesBundle.message("rfs.action.moveToTrash"),
                        ZepMessagesBundle.message("rfs.action.moveToTrash.descr")) {
    override val progressText: String = "Moving to trash "

    override fun getGroupId() = "ZEPPELIN_ACTION"
    override fun shouldDelete(files: List<FileInfo>, project: Project?): Boolean {
      // A declined confirmation stops the operation for the whole list.
      return askConfirmation(project, ZepMessagesBundle.message("move.to.trash.desc"))
    }

    override fun doDelete(fileInfo: FileInfo, errors: MutableList<String>, indicator: ProgressIndicator?): Boolean {
      // Success means the delete result carries no exception, and the failure itself is not
      // rethrown.
      val status = fileInfo.delete().exceptionOrNull() == null
      if (!status)
        errors.add(presentableText(fileInfo.driver, fileInfo.path))
      return status
    }

    override fun update(e: AnActionEvent) {
      // isMount is negated so the mount root itself cannot be trashed, and the action is enabled
      // only once the item has loaded.
      e.presentation.isVisible = ZeppelinActionsUtil.isZeppelin(pane) && ZeppelinActionsUtil.isNotInTrash(pane) && !isMount()
      e.presentation.isEnabled = e.presentation.isVisible && isLoaded()
    }
  }
}
