/*
 * Implements loadContent for async viewers by asking RfsFileContentManager for a local copy of the
 * remote file. When no copy is returned, it first notifies the user and then throws
 * CannotLoadFileException. The catch in RfsAsyncFileTypeViewer turns that exception into the
 * loading editor's failure state. This runs on the pooled thread that openViewer starts.
 */
package com.jetbrains.bigdatatools.rfs.view

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.notification.Notifications
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.rfs.localcache.RfsFileContentManager
import com.jetbrains.bigdatatools.util.MessagesBundle
import java.io.File

abstract class GeneralContentTypeViewerBase : RfsAsyncFileTypeViewer() {
  override fun loadContent(fileInfo: FileInfo, project: Project): File? {
    val content = RfsFileContentManager.getInstance(project).getContentFile(fileInfo) ?: run {
      // A zero length is reported as an empty file with a warning. Any other missing content is
      // reported as a download error.
      if (fileInfo.length == 0L) {
        Notifications.Bus.notify(
          Notification(
            "HDFS_VIEW",
            MessagesBundle.message("rfs.file.view.is.empty"),
            MessagesBundle.message("rfs.file.view.is.empty.content", fileInfo.externalPath),
            NotificationType.WARNING
          )
        )
      }
      else {
        Notifications.Bus.notify(
          Notification(
            "HDFS VIEW",
            MessagesBundle.message("rfs.file.view.download.error"),
            MessagesBundle.message("rfs.file.view.download.error.content", fileInfo.externalPath),
            NotificationType.ERROR
          )
        )
      }
      // Throwing rather than returning null matters: a null return makes openViewer exit without
      // calling onFail, which leaves the loading editor unresolved.
      throw CannotLoadFileException()
    }

    return content
  }
}
