/*
 * Base for viewers that first open an editor in a loading state and then fill it from a background
 * thread. openViewer gets success and failure callbacks from ViewUtil.openEditorWithLoading and
 * calls the subclass's loadContent to get a local File. That file is mapped to a VirtualFile,
 * tagged with its FileInfo and handed to onSuccess.
 */
package com.jetbrains.bigdatatools.rfs.view

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.jetbrains.bigdatatools.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.util.executeOnPooledThread
import java.io.File

abstract class RfsAsyncFileTypeViewer : RfsFileTypeViewer() {
  protected abstract fun loadContent(fileInfo: FileInfo, project: Project): File?

  override fun openViewer(fileInfo: FileInfo, project: Project, requestFocus: Boolean) {
    val (onSuccess, onFail) = ViewUtil.openEditorWithLoading(project, getFileName(fileInfo), fileInfo) ?: return
    executeOnPooledThread {
      try {
        // A null file or VirtualFile returns without calling either callback.
        val file = loadContent(fileInfo, project) ?: return@executeOnPooledThread
        val vFile = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(file) ?: return@executeOnPooledThread
        vFile.refresh(false, false)
        // The tag lets code that holds the VirtualFile recover the remote FileInfo.
        vFile.putUserData(RfsFileTypeViewer.REMOTE_FS_INFO_KEY, fileInfo)

        onSuccess.invoke(vFile)
      }
      catch (e: Exception) {
        // Every exception, including CannotLoadFileException, becomes this one fixed message.
        onFail.invoke("Can't load file")
      }
    }
  }

  open fun getFileName(fileInfo: FileInfo):String  = fileInfo.name
}
