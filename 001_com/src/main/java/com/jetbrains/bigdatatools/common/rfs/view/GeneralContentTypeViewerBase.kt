/*
 * Loads content through the project's RfsFileContentManager and turns a missing local file into an
 * explanatory ErrorResult.
 */
package com.jetbrains.bigdatatools.common.rfs.view

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.ErrorResult
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.SafeResult
import com.jetbrains.bigdatatools.common.rfs.localcache.RfsFileContentManager
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import java.io.File

abstract class GeneralContentTypeViewerBase : RfsAsyncFileTypeViewer() {
  override fun loadContent(fileInfo: FileInfo, project: Project): SafeResult<File> {
    val result = RfsFileContentManager.getInstance(project).getContentFile(fileInfo)
    if (result is ErrorResult)
      return result

    // A non-null file is returned as is; the lines below only explain why it is absent.
    if (result.result != null)
      return result

    // The status is fetched again; a null status throws instead of returning an ErrorResult.
    val freshFileInfo = fileInfo.driver.getFileStatus(fileInfo.path, true).resultOrThrow()
                        ?: throw IllegalStateException(MessagesBundle.message("do.not.exists", fileInfo.path))
    // A fresh length of 0 gives the empty-content message; any other length, e.g. 1024, gives the
    // download-error message.
    return if (freshFileInfo.length == 0L) {
      ErrorResult(Exception(MessagesBundle.message("rfs.file.view.is.empty.content", fileInfo.externalPath)))
    }
    else {
      ErrorResult(Exception(MessagesBundle.message("rfs.file.view.download.error.content", fileInfo.externalPath)))
    }
  }
}
