/*
 * Opens files of one binary type in a table editor that first shows a loading placeholder, then
 * loads the real content off the UI thread. createEditor returns the decorated editor at once,
 * while a pooled-thread task builds file info, asks the project's content manager for a local
 * content file, and reports success or failure through callbacks bound to that editor. The default
 * editor is hidden for accepted files.
 */
package com.jetbrains.bigdatatools.view.filetypes

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorPolicy
import com.intellij.openapi.fileEditor.WeighedFileEditorProvider
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.bigdatatools.common.editor.BdiDecoratableEditor
import com.jetbrains.bigdatatools.common.rfs.driver.local.LocalDriverManager
import com.jetbrains.bigdatatools.common.rfs.localcache.RfsFileContentManager
import com.jetbrains.bigdatatools.rfs.util.RfsFileUtil
import com.jetbrains.bigdatatools.common.rfs.view.ViewUtil
import com.jetbrains.bigdatatools.common.table.editor.BdiTableEditor
import com.jetbrains.bigdatatools.common.table.editor.LoadingLightVirtualFile
import com.jetbrains.bigdatatools.common.table.getBdiTableProvider
import com.jetbrains.bigdatatools.util.executeOnPooledThread
import com.jetbrains.bigdatatools.view.messages.MessagesBundle

abstract class RfsSupportedEditorProvider : WeighedFileEditorProvider() {
  /**
   * Subclasses name the single file type they handle, and accept compares it exactly.
   */
  abstract val myFileType: FileType

  override fun accept(project: Project, file: VirtualFile): Boolean {
    // A file of the right type is still rejected when its local path does not exist.
    return file.fileType == myFileType && RfsFileUtil.convertToIOFile(file).exists()
  }

  override fun createEditor(project: Project, file: VirtualFile): FileEditor {
    val fileName = file.name

    // Placeholder shown until the background task delivers the real file through the callbacks.
    val loadingFile = LoadingLightVirtualFile(fileName, null)

    // The factory builds a table editor for whatever file and project it receives.
    val decoratableEditor = BdiDecoratableEditor(loadingFile, project, fileName) { vFile, prj ->
      BdiTableEditor(vFile, getBdiTableProvider().createTable(prj, vFile))
    }

    // The callbacks drive only this editor and do not request focus when content arrives.
    val callbacks = ViewUtil.CommonCallbacks(listOf(decoratableEditor), requestFocus = false)

    executeOnPooledThread {
      val fileInfo = try {
        LocalDriverManager.getInstance().createFileInfo(RfsFileUtil.convertToIOFile(file))
      }
      catch (e: Exception) {
        callbacks.onFail(MessagesBundle.message("bdt.binary.files.cant.load.exception", e.localizedMessage))
        return@executeOnPooledThread
      }

      val rfsFileContentManager = RfsFileContentManager.getInstance(project)

      // A null result here leads to the failure message below.
      val ioFile = rfsFileContentManager.getContentFile(fileInfo).result

      // Refreshing the file system lets a newly written content file be found as a VirtualFile.
      val vFile = ioFile?.let { LocalFileSystem.getInstance().refreshAndFindFileByIoFile(it) }
      vFile?.refresh(false, false)
      if(vFile != null)
        callbacks.onSuccess(vFile)
      else
        callbacks.onFail(MessagesBundle.message("bdt.binary.files.cant.find.error"))
    }


    return decoratableEditor
  }

  override fun getPolicy(): FileEditorPolicy = FileEditorPolicy.HIDE_DEFAULT_EDITOR
}
