/*
 * Opens a remote file for viewing before its content has arrived. A loading stub is opened in the
 * IDE editors, and the returned Callbacks later either pass the downloaded file to those editors
 * or report the failure. openEditorWithLoading first focuses any tab already showing the same
 * remote file. It then tries editors that accept the stub, then falls back on the file type found
 * by name: archives and unknown types are refused, and native types get callbacks that launch the
 * associated application. A null result means no callbacks were set up.
 */
package com.jetbrains.bigdatatools.common.rfs.view

import com.intellij.bigdatatools.notebooks.core.api.editor.NotebookEditor
import com.intellij.ide.ui.UISettings
import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.notification.Notifications
import com.intellij.openapi.components.service
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.impl.EditorComposite
import com.intellij.openapi.fileEditor.impl.EditorWindow
import com.intellij.openapi.fileEditor.impl.FileEditorManagerImpl
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.fileTypes.FileTypes
import com.intellij.openapi.fileTypes.NativeFileType
import com.intellij.openapi.fileTypes.ex.FileTypeChooser
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.bigdatatools.common.editor.BdiDecoratableEditor
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.localcache.RfsDownloadedStorageManager
import com.jetbrains.bigdatatools.common.rfs.statistics.RfsConnectionUsageCollector
import com.jetbrains.bigdatatools.rfs.util.RfsFileUtil
import com.jetbrains.bigdatatools.common.table.editor.LoadingLightVirtualFile
import com.jetbrains.bigdatatools.common.util.MessagesBundle.message
import com.jetbrains.bigdatatools.util.invokeLater
import org.jetbrains.annotations.Nls

object ViewUtil {
  fun openEditorWithLoading(project: Project,
                            name: String,
                            fileInfo: FileInfo,
                            requestFocus: Boolean): Callbacks? {
    // Focusing the existing tab is enough, so no stub or callbacks are created.
    if (checkAlreadyDownloadedFileOpen(project, fileInfo, requestFocus))
      return null

    val stubFile = LoadingLightVirtualFile(name, fileInfo)
    var editors = openWithBdiEditor(project, stubFile, requestFocus)
    // The usage event records whether any decoratable editor accepted the stub.
    RfsConnectionUsageCollector.collectFileViewerOpened(fileInfo, editors.isNotEmpty())
    if (editors.isNotEmpty())
      return CommonCallbacks(editors, requestFocus)
    // A notebook editor that took the stub reads the note itself.
    if (FileEditorManager.getInstance(project).getEditors(stubFile).any { it is NotebookEditor }) return null

    // Archives are refused by name before the type chooser runs, so no association step happens
    // for them.
    if (FileTypeManager.getInstance().getFileTypeByFileName(name) == FileTypes.ARCHIVE) {
      reportCantOpenArchive()
      return null
    }

    // A null from the chooser ends the open without any notification.
    val fileType = FileTypeChooser.getKnownFileTypeOrAssociate(name) ?: return null
    if (fileType == FileTypes.UNKNOWN)
      return null

    if (fileType == NativeFileType.INSTANCE) {
      return NativeCallbacks()
    } else {
      // The open is tried again because a type may have just been associated, and the first
      // attempt found no decoratable editor.
      editors = openWithBdiEditor(project, stubFile, requestFocus)
      if (editors.isEmpty()) {
        reportNoViewer(fileInfo)
        return null
      }
      return CommonCallbacks(editors, requestFocus)
    }
  }

  private fun checkAlreadyDownloadedFileOpen(project: Project,
                                             fileInfo: FileInfo,
                                             requestFocus: Boolean): Boolean {
    // With tabs hidden, no open file is reused and a new stub is always opened.
    if (UISettings.getInstance().editorTabPlacement == UISettings.TABS_NONE)
      return false

    // Only the platform implementation exposes splitters, so any other manager skips the reuse
    // check.
    val fileEditorManager = FileEditorManager.getInstance(project) as? FileEditorManagerImpl ?: return false
    // Only each splitter's current window is searched. The first match that has a file is opened
    // and ends the search.
    fileEditorManager.allSplitters.forEach { splitter ->
      splitter.currentWindow?.let { currentWindow ->
        val editorComposite = findEditorComposite(fileInfo, currentWindow) ?: return@let
        val file = editorComposite.file
        if (file != null) {
          fileEditorManager.openFile(file, requestFocus)
          return true
        }
      }
    }

    return false
  }

  private fun reportNoViewer(fileInfo: FileInfo) {
    showNotification(message("rfs.file.view.no.viewer"),
                     message("rfs.file.view.no.viewer.content", fileInfo.name),
                     NotificationType.INFORMATION)
  }

  private fun reportCantOpenArchive() {
    // Archives get a title only, with empty content.
    showNotification(message("rfs.file.view.archive.not.implemented"),
                     "",
                     NotificationType.INFORMATION)
  }

  private fun showNotification(@NlsContexts.NotificationTitle title: String,
                               @NlsContexts.NotificationContent content: String,
                               type: NotificationType) {
    Notifications.Bus.notify(Notification("BDT Settings", title, content, type))
  }

  private fun openWithBdiEditor(project: Project,
                                stubFile: LoadingLightVirtualFile,
                                requestFocus: Boolean): List<BdiDecoratableEditor> {
    val fileEditors = FileEditorManager.getInstance(project).openFile(stubFile, requestFocus)
    // Editors that are not decoratable are dropped, so an empty list can still mean the stub
    // opened in some other editor.
    return fileEditors.filterIsInstance<BdiDecoratableEditor>()
  }

  /**
   * A stub matches by its FileInfo. Any other file matches when its absolute local path equals the
   * path this FileInfo was downloaded to.
   */
  private fun isSameFile(fileInfo: FileInfo, openedFile: VirtualFile): Boolean {
    return if (openedFile is LoadingLightVirtualFile) {
      openedFile.underlyingFile == fileInfo
    } else {
      service<RfsDownloadedStorageManager>()
        .getDownloadedPath(fileInfo) == RfsFileUtil.convertToIOFile(openedFile).absolutePath
    }
  }

  private fun findEditorComposite(fileInfo: FileInfo, editorWindow: EditorWindow): EditorComposite? {
    return editorWindow.composites.find { isSameFile(fileInfo, it.file) }
  }

  private class NativeCallbacks : Callbacks {
    override fun onSuccess(virtualFile: VirtualFile) {
      // The downloaded file goes to the external application for its type, not to an IDE editor.
      NativeFileType.openAssociatedApplication(virtualFile)
    }

    override fun onFail(@Nls errorMessage: String) {
      showNotification(message("rfs.file.view.download.error"), errorMessage, NotificationType.WARNING)
    }
  }

  class CommonCallbacks(private val editors: List<BdiDecoratableEditor>,
                        val requestFocus: Boolean) : Callbacks {
    override fun onSuccess(virtualFile: VirtualFile) {
      // Editor updates are deferred through invokeLater rather than made inside this call.
      invokeLater {
        editors.forEach {
          it.startShowing(virtualFile)

          // After each editor switches to the real content, its initial file is reopened with the
          // original focus choice.
          FileEditorManager.getInstance(it.project).openFile(it.initialVirtualFile, requestFocus)
        }
      }
    }

    override fun onFail(@Nls errorMessage: String) {
      // Failure is passed to every editor at once, without the deferral used on success.
      editors.forEach {
        it.stopWithError(errorMessage)
      }
    }
  }

  interface Callbacks {
    fun onSuccess(virtualFile: VirtualFile)
    fun onFail(@Nls errorMessage: String)
  }
}
