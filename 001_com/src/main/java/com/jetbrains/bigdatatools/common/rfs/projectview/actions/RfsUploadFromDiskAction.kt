/*
 * Lets the user pick files from local disk and upload them into the selected remote folder. update
 * limits the action to one selected non-local folder node in file storage where every selected
 * node supports copying. actionPerformed asks for the files on the calling thread and hands the
 * upload to a pooled thread.
 */
package com.jetbrains.bigdatatools.common.rfs.projectview.actions

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.bigdatatools.common.rfs.copypaste.RfsCopyPasteManager
import com.jetbrains.bigdatatools.common.rfs.driver.isLocal
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.util.executeOnPooledThread

class RfsUploadFromDiskAction : RfsProjectPaneActionBase(MessagesBundle.message("rfs.action.upload.text"),
                                                         null, AllIcons.Actions.Upload) {

  override fun update(e: AnActionEvent) {
    withRfsPane(e) {
      val selectedNode = pane.selectedDriverNode

      // Comparing isLocal to false also hides the action when the node or its driver is null.
      e.presentation.isVisible = isSingleDriverSelect &&
                                 (selectedNode?.driver?.isLocal == false) &&
                                 isFolder &&
                                 isFileStorageNode &&
                                 selectedDriverNodes.all { node -> node.fileInfo?.isCopySupport == true }
      e.presentation.isEnabled = e.presentation.isVisible && isLoaded
    }
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun actionPerformed(e: AnActionEvent) {
    withRfsPane(e) {
      val selectedDriverNode = pane.selectedDriverNode ?: return
      val fileInfo = selectedDriverNode.fileInfo ?: return

      if (!fileInfo.isDirectory)
        return
      val driver = fileInfo.driver
      // The files are chosen here, before the pooled task is scheduled, so the chooser opens on
      // the action's thread.
      val chooseFilesForUpload = RfsCopyPasteManager.chooseFilesForUpload(driver, project)

      executeOnPooledThread {
        // A null choice ends the background task without uploading.
        val uploadFiles = chooseFilesForUpload ?: return@executeOnPooledThread
        RfsCopyPasteManager.uploadFromDisk(project, uploadFiles, fileInfo.path, fileInfo.driver)
      }
    }
  }
}
