/*
 * Supplies the pane's Delete action: a confirmed, shortcut-bound delete of the selected remote
 * files. The action plugs confirmation, per-file deletion and visibility rules into
 * RfsDeleteActionBase. A test entry point builds the same action with the confirmation skipped.
 */
package com.jetbrains.bigdatatools.rfs.projectview.actions

import com.intellij.CommonBundle
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.IdeActions
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.jetbrains.bigdatatools.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.rfs.driver.presentableName
import com.jetbrains.bigdatatools.rfs.projectview.pane.RfsPane
import com.jetbrains.bigdatatools.rfs.projectview.pane.RfsPaneActionsOwnerImpl
import com.jetbrains.bigdatatools.util.MessagesBundle

class RfsDeleteActionFactory() : RfsProjectPaneActionFactory() {

  override fun createActions(project: Project, pane: RfsPaneActionsOwner): Collection<RfsProjectPaneAction> {
    // Binds the IDE's standard Delete shortcut to the action.
    return listOf(MyDeleteAction(pane).apply { installShortcutId(IdeActions.ACTION_DELETE) })
  }

  fun createTestDeleteAction(pane: RfsPane) : RfsDeleteActionBase{
    // The true argument sets skipConfirmation, so the delete runs without showing the OK/Cancel
    // dialog.
    return MyDeleteAction(RfsPaneActionsOwnerImpl(pane), true)
  }

  private class MyDeleteAction(pane: RfsPaneActionsOwner, skipConfirmation : Boolean = false) : RfsDeleteActionBase(pane, skipConfirmation = skipConfirmation) {
    override fun getGroupId(): String = "FILE_OPS"

    override val progressText = "Deleting "

    override fun update(e: AnActionEvent) {
      // The action is hidden on mount nodes and when no driver node is selected. It stays visible
      // but disabled until the node is loaded.
      e.presentation.isVisible = isFileStorageNode() && !isMount() && isNonEmptyDriverSelect()
      e.presentation.isEnabled = e.presentation.isVisible && isLoaded()
    }

    override fun shouldDelete(files: List<FileInfo>, project: Project?): Boolean {
      val deletedFilesMsg = RfsActionUtil.filesAndDirectoriesString(files)
      // Returns true only for the OK button. Cancel or closing the dialog gives false.
      return Messages.showOkCancelDialog(MessagesBundle.message("action.delete.msg", deletedFilesMsg),
                                         MessagesBundle.message("action.delete.title"), MessagesBundle.message("action.delete.ok"),
                                         CommonBundle.getCancelButtonText(), Messages.getQuestionIcon()) == Messages.OK
    }

    override fun doDelete(fileInfo: FileInfo, errors: MutableList<String>, indicator: ProgressIndicator?): Boolean {
      // Blocks the background task until the asynchronous delete finishes and reduces its outcome
      // to true or false.
      val result = fileInfo.deleteAsync().executeWithBoolResult(indicator)
      if (!result)
        // The presentable name goes into the shared list that the base class reports after the
        // loop.
        errors.add(fileInfo.presentableName)
      else {
        // On success it also waits until the path is gone from the driver's file info manager
        // before the next file starts.
        fileInfo.driver.fileInfoManager.waitDisappear(fileInfo.path)
      }
      return result
    }
  }
}
