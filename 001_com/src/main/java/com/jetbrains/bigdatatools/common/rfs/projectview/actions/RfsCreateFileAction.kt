/*
 * Creates an empty file inside the folder selected in a remote file storage pane. actionPerformed
 * reads the selected driver and path and asks for a name, unless the constructor supplied one. On
 * a pooled thread it opens a write stream for the child path and closes it straight away, and any
 * failure becomes a notification. update shows the action only for one selected folder whose file
 * info supports file creation.
 */
package com.jetbrains.bigdatatools.common.rfs.projectview.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.ui.BdtMessages
import com.jetbrains.bigdatatools.common.rfs.util.RfsNotificationUtils
import com.jetbrains.bigdatatools.common.util.MessagesBundle.message
import com.jetbrains.bigdatatools.util.executeOnPooledThread

class RfsCreateFileAction(private val overrideNewPath: String? = null)
  : RfsNameOperatingAction(message("rfs.action.newFile")) {
  override fun actionPerformed(e: AnActionEvent) {
    RfsProjectPaneActionBase.withRfsPane(e) {
      val selectedDriver = selectedDriver ?: return
      val fileInfo = selectedFileInfo ?: return
      val selectedPath = fileInfo.path ?: return

      // A trailing slash is stripped here and in validation, so "a/" creates "a". A given
      // overrideNewPath skips the dialog and its validation, and cancelling the dialog returns.
      val newPath = overrideNewPath ?: BdtMessages.showInputDialogWithDescription(
        project,
        message("rfs.action.newFile.title"),
        message("action.mkdir.dialog.label"),
        null,
        initialValue = "",
        validation = { name ->
          when {
            name.isBlank() -> message("name.should.not.be.empty")
            else -> {
              val path = selectedPath.addRelative(name.removeSuffix("/"), false)
              selectedDriver.validatePath(path)
            }
          }
        })?.removeSuffix("/") ?: return

      // Creation goes through the driver's write stream, so it runs off the calling thread.
      executeOnPooledThread {
        val childPath = selectedPath.addRelative(newPath, false)
        createFile(selectedDriver, childPath)
      }
    }
  }

  companion object {
    fun createFile(driver: Driver, childPath: RfsPath) {
      try {
        // The empty use block opens and then closes the stream, which leaves an empty file.
        // resultOrThrow turns an error result into an exception that the catch below reports.
        driver.getWriteStream(childPath, false, true).resultOrThrow().use { }
      }
      catch (t: Throwable) {
        RfsNotificationUtils.notifyException(t, message("rfs.action.newFile.error"))
      }
    }
  }

  override fun update(e: AnActionEvent) {
    RfsProjectPaneActionBase.withRfsPane(e) {
      val isSelectedFolder = isSingleDriverSelect &&
                             isFolder &&
                             selectedFileInfo?.isCreateFileSupport == true
      e.presentation.isVisible = isFileStorageNode && isSelectedFolder
      // A visible action stays disabled until the pane reports isLoaded.
      e.presentation.isEnabled = e.presentation.isVisible && isLoaded
    }
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }
}
