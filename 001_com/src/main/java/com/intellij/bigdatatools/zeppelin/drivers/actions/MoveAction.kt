/*
 * Lets the user move one selected Zeppelin note or folder to a new path. actionPerformed reads the
 * selected node, opens a move dialog that starts at the item's parent folder, and hands the chosen
 * path to moveWithConfirmation. update decides when the action is shown and when it can be
 * clicked.
 */
package com.intellij.bigdatatools.zeppelin.drivers.actions

import com.intellij.bigdatatools.zeppelin.drivers.ZeppelinDriver
import com.intellij.bigdatatools.zeppelin.drivers.fileinfo.ZeppelinFileInfo
import com.intellij.bigdatatools.zeppelin.rfs.path.ZeppelinRfsPath
import com.intellij.bigdatatools.zeppelin.utils.ZepMessagesBundle
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.InputValidatorEx
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.parentPath
import com.jetbrains.bigdatatools.rfs.projectview.actions.RfsPaneActionsOwner
import com.jetbrains.bigdatatools.common.rfs.ui.BdtMessages

internal class MoveAction(pane: RfsPaneActionsOwner, private val project: Project) : ZeppelinPaneAction(pane,
                                                                                                ZepMessagesBundle.message("rfs.action.move")) {
  override fun actionPerformed(e: AnActionEvent) {
    val node = getSelectedDriverNode() ?: return
    val srcFileInfo = node.fileInfo as ZeppelinFileInfo
    // A null here means the dialog was cancelled or the parent folder could not be resolved, and
    // the action then stops without moving anything.
    val newFilePath = showMoveDialog(project, srcFileInfo) ?: return
    moveWithConfirmation(project, srcFileInfo, newFilePath)
  }

  override fun update(e: AnActionEvent) {
    e.presentation.isVisible = isZeppelin() && !isMount() && isNotInTrash() && isSingleDriverSelect()

    // Visibility and enablement are set apart, so the action still appears, greyed out, while the
    // selected node has not finished loading.
    e.presentation.isEnabled = e.presentation.isVisible && isLoaded()
  }

  private fun showMoveDialog(project: Project, fileInfo: FileInfo): ZeppelinRfsPath? {
    val driver = fileInfo.driver as ZeppelinDriver
    // A file is checked as an absolute note name and a folder as a folder name, so the dialog's
    // input rules depend on the kind of item being moved.
    val nameValidator: InputValidatorEx = if (fileInfo.isFile)
      AbsoluteNoteNameValidator(driver)
    else
      FolderNameValidator(driver)
    // If the parent's status has no result, no dialog is shown and null is returned.
    val targetFolder = driver.getFileStatus(fileInfo.parentPath()).result ?: return null
    // A null result from the dialog stays null; any other result is converted to a Zeppelin path.
    return BdtMessages.showMoveDialog(project, listOf(fileInfo), targetFolder, nameValidator)?.let {
      ZeppelinRfsPath.fromRfsPath(it)
    }
  }
}
