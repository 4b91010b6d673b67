/*
 * Base for viewers that first open an editor in a loading state and fill it once content is ready.
 * openViewer asks each RfsFileViewFilter, opens the editor, then, inside executeOnPooledThread,
 * calls the subclass's loadContent. It maps the local file to a virtual file, tags it with path
 * and driver id, and reports through the editor callbacks. openSearchResult resolves a search hit
 * to a FileInfo, then re-enters openViewer through invokeLater.
 */
package com.jetbrains.bigdatatools.common.rfs.view

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.SafeResult
import com.jetbrains.bigdatatools.common.rfs.search.impl.SearchElement
import com.jetbrains.bigdatatools.rfs.util.RfsFileUtil
import com.jetbrains.bigdatatools.common.rfs.util.RfsNotificationUtils
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.util.executeOnPooledThread
import com.jetbrains.bigdatatools.util.invokeLater
import java.io.File

abstract class RfsAsyncFileTypeViewer : RfsFileTypeViewer() {
  override fun openViewer(fileInfo: FileInfo, project: Project, requestFocus: Boolean) {
    // The first filter that returns a message blocks opening, so later filters are not consulted.
    val error = RfsFileViewFilter.getAll(project).firstNotNullOfOrNull { it.filterOpen(fileInfo) }
    if (error != null) {
      RfsNotificationUtils.notifyWarning(error, MessagesBundle.message("rfs.filter.open.view.title.error"))
      return
    }

    // A null result means no editor was opened, so nothing is loaded.
    val callbacks = ViewUtil.openEditorWithLoading(project, getFileName(fileInfo), fileInfo, requestFocus) ?: return
    executeOnPooledThread {

      try {
        val file = loadContent(fileInfo, project).resultOrThrow()
        val fileByIoFile = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(file) ?: return@executeOnPooledThread
        fileByIoFile.refresh(false, false)
        // Path and driver id are stored on the virtual file before onSuccess, so they are present
        // when the editor receives it.
        RfsFileUtil.setPath(fileByIoFile, fileInfo.path.stringRepresentation())
        RfsFileUtil.setDriverId(fileByIoFile, fileInfo.driver.externalId)

        callbacks.onSuccess(fileByIoFile)
      }
      catch (ex: Exception) {
        RfsNotificationUtils.notifyException(ex)
        callbacks.onFail(MessagesBundle.message("rfs.download.file.error.editor"))
      }
    }
  }

  open fun getFileName(fileInfo: FileInfo) = fileInfo.name

  abstract override fun loadContent(fileInfo: FileInfo, project: Project): SafeResult<File>

  override fun openSearchResult(project: Project, driver: Driver, searchElement: SearchElement) {
    executeOnPooledThread {
      try {
        // A missing file throws here, and the catch below reports it.
        val fileStatus = driver.getFileStatus(searchElement.rfsPath).resultOrThrow() ?: throw IllegalStateException("File is not found")
        invokeLater {
          openViewer(fileStatus, project, true)
        }
      }
      catch (t: Throwable) {
        RfsNotificationUtils.notifyException(t)
      }
    }
  }
}
