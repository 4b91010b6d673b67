/*
 * Refreshes a downloaded, read-only remote file shown in a table editor. It does this by
 * downloading the file again and then closing and reopening its editor. The action is visible only
 * when the unwrapped editor is a BdiTableEditor whose file sits in the download temp directory and
 * carries both a driver id and a remote path. Those same file attributes are used in
 * actionPerformed to find the driver and rebuild the remote path. Update runs on the EDT.
 */
package com.jetbrains.bigdatatools.common.editor.decorator.actions

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.DumbAwareAction
import com.jetbrains.bigdatatools.common.editor.BdiDecoratableEditor
import com.jetbrains.bigdatatools.common.editor.decorator.originalFile
import com.jetbrains.bigdatatools.common.rfs.copypaste.RfsCopyPasteManager
import com.jetbrains.bigdatatools.common.rfs.driver.manager.DriverManager
import com.jetbrains.bigdatatools.common.rfs.localcache.RfsDownloadedStorageManager
import com.jetbrains.bigdatatools.rfs.util.RfsFileUtil
import com.jetbrains.bigdatatools.common.table.editor.BdiTableEditor
import com.jetbrains.bigdatatools.common.table.editor.LoadingLightVirtualFile
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.util.invokeLater

/**
 * The class is open, so subclasses can change its update or action behaviour.
 */
open class RfsRefreshNonEditableFileAction : DumbAwareAction(MessagesBundle.message("rfs.editor.refresh.title"),
                                                             MessagesBundle.message("remote.file.non.editable.decorator.hint"),
                                                             AllIcons.Actions.Refresh) {

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.EDT
  }

  override fun update(e: AnActionEvent) {
    // unwrap strips the decorator so the check sees the editor underneath; a null file editor
    // leaves the action hidden.
    val editor = BdiDecoratableEditor.unwrap(e.getData(PlatformCoreDataKeys.FILE_EDITOR))
    val virtualFile = editor?.file
    e.presentation.isVisible = editor is BdiTableEditor && virtualFile != null
                               && RfsDownloadedStorageManager.isInTempDir(virtualFile.canonicalPath)
                               && RfsFileUtil.getDriverId(virtualFile) != null && RfsFileUtil.getPath(virtualFile) != null
  }

  override fun actionPerformed(e: AnActionEvent) {
    // Each lookup in this chain stops the action quietly if it fails: no editor file, no project,
    // no driver id, no driver registered for that id, or no stored path.
    val virtualFile = BdiDecoratableEditor.unwrap(e.getData(PlatformCoreDataKeys.FILE_EDITOR))?.file ?: return
    val project = e.project ?: return

    val driverId = RfsFileUtil.getDriverId(virtualFile) ?: return
    val driver = DriverManager.getDriverById(project, driverId) ?: return

    val rfsPath = RfsFileUtil.getPath(virtualFile) ?: return
    // The stored path string is turned back into a path object of the same driver, which is then
    // passed to the partial binary download.
    val rfsNode = driver.createRfsPath(rfsPath)

    RfsCopyPasteManager.runSyncDownloadFromRemotePartToBinaryFile(project, driver, rfsNode) {
      // The completion callback moves to the EDT, because closing and opening editors must happen
      // on the UI thread.
      invokeLater {
        val fileEditorManager = FileEditorManager.getInstance(project)

        // Close the loading placeholder editor opened for this file, then reopen the refreshed file
        val editor =
          fileEditorManager.allEditors.firstOrNull { ((it as? BdiDecoratableEditor)?.initialVirtualFile as? LoadingLightVirtualFile)?.originalFile == virtualFile } as? BdiDecoratableEditor
        // If no loading placeholder matches, only the file's own editor is closed.
        editor?.initialVirtualFile?.let { fileEditorManager.closeFile(it) }
        fileEditorManager.closeFile(virtualFile)
        // Reopening after the close creates a new editor, which reads the freshly downloaded
        // content; the true argument gives that editor focus.
        fileEditorManager.openFile(virtualFile, true)
      }
    }

  }
}
