/*
 * Adds a pane action that creates a file on an SFTP remote file system. actionPerformed works on
 * the selected node's directory, or on the parent of a selected file, and collects the names
 * already in it. It asks the user for a name that is checked against those names, has the driver
 * create the file, and waits for the file to appear in the file info manager. update shows the
 * action only for a single selected SFTP file storage node.
 */
package com.jetbrains.bigdatatools.sftp.rfs.actions

import com.intellij.ide.IdeBundle
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.InputValidatorEx
import com.intellij.openapi.ui.Messages
import com.jetbrains.bigdatatools.rfs.projectview.actions.RfsNameOperatingAction
import com.jetbrains.bigdatatools.rfs.projectview.actions.RfsPaneActionsOwner
import com.jetbrains.bigdatatools.sftp.rfs.driver.SftpDriver
import com.jetbrains.bigdatatools.sftp.util.SftpMessagesBundle

internal class FileCreateAction(pane: RfsPaneActionsOwner, private val project: Project) :
  RfsNameOperatingAction(pane, SftpMessagesBundle.message("action.new")) {

  override fun actionPerformed(e: AnActionEvent) {
    val selectedDriverNode = getSelectedDriverNode() ?: return
    val nodeRfsPath = selectedDriverNode.rfsPath
    // When a file is selected, the new file goes next to it; a file without a parent ends the
    // action without any message.
    val dirPath = if (nodeRfsPath.isDirectory) {
      nodeRfsPath
    }
    else {
      nodeRfsPath.parent ?: return
    }

    val driver = selectedDriverNode.driver
    val fileInfoManager = driver.fileInfoManager
    // If there is no listing, the list is empty, so the duplicate check then accepts any non-blank
    // name.
    val childNames = fileInfoManager.getChildren(dirPath)?.fileInfos?.map { it.name } ?: emptyList()

    val newName = showCreateFileDialog(childNames) ?: return

    val newNamePath = dirPath.child(newName, false)
    val createdPath = driver.create(newNamePath)
    // Only a non-null result from create leads to waiting for the new path to appear in the file
    // info manager.
    if (createdPath != null) {
      fileInfoManager.waitAppear(newNamePath)
    }
  }

  override fun update(e: AnActionEvent) {
    e.presentation.isVisible = isSingleDriverSelect()
                               && isFileStorageNode()
                               && getSelectedFileInfo() is SftpDriver.SftpFileInfo
    // A visible action stays disabled until isLoaded reports true.
    e.presentation.isEnabled = e.presentation.isVisible && isLoaded()
  }

  private fun showCreateFileDialog(childNames: List<String>): String? {
    return Messages.showInputDialog(
      project,
      IdeBundle.message("prompt.enter.new.file.name"),
      IdeBundle.message("title.new.file"),
      null,
      null,
      object : InputValidatorEx {
        // Rejects null or blank names and exact, case-sensitive matches with existing child names;
        // for example, "a.txt" is refused when "a.txt" is already listed.
        override fun getErrorText(inputString: String?): String? {
          return when {
            inputString.isNullOrBlank() -> SftpMessagesBundle.message("dialog.create.file.error.empty")
            childNames.any { it == inputString } -> SftpMessagesBundle.message("dialog.create.file.error.file.exists")
            else -> null
          }
        }

        override fun checkInput(inputString: String?): Boolean = getErrorText(inputString) == null

        // canClose uses the same check, so OK cannot close the dialog while the name is invalid.
        override fun canClose(inputString: String?): Boolean = checkInput(inputString)
      }
    )
  }
}
