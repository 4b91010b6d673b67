/*
 * Adds a pane action that uploads files chosen from local disk into the selected remote directory
 * by running an UploadTask under the progress manager. update shows it only for a single non-local
 * driver folder in a file storage node, and enables it once that node is loaded.
 */
package com.jetbrains.bigdatatools.rfs.projectview.actions

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.rfs.driver.isLocal
import com.jetbrains.bigdatatools.util.MessagesBundle

class RfsUploadFromDiskAction(val project: Project, pane: RfsPaneActionsOwner)
  : RfsProjectPaneAction(pane, MessagesBundle.message("rfs.action.upload.text"), null, AllIcons.Actions.Upload) {

  override fun actionPerformed(e: AnActionEvent) {

    val chooser = FileChooserDescriptorFactory
      .createAllButJarContentsDescriptor()
      .withDescription(MessagesBundle.message("rfs.action.upload.file.chooser"))
      .withHideIgnored(false)
      .withShowHiddenFiles(true)

    // The target is resolved before the chooser opens, so no dialog appears when nothing is
    // selected or the selection is not a directory.
    val toDirectory = pane.getSelectedDriverNode()?.fileInfo ?: return
    if (!toDirectory.isDirectory()) return
    FileChooser.chooseFiles(chooser, project, null) { files ->
      ProgressManager.getInstance().run(UploadTask(project, toDirectory, files))
    }
  }

  override fun update(e: AnActionEvent) {
    val node = pane.getSelectedDriverNode()
    // Comparing with false hides the action both for local drivers and when no node or driver is
    // selected.
    e.presentation.isVisible = isSingleDriverSelect() && node?.driver?.isLocal() == false && isFolder() && isFileStorageNode()
    e.presentation.isEnabled = e.presentation.isVisible && isLoaded()
  }

  override fun getGroupId(): String = "DOWNLOAD"
}
