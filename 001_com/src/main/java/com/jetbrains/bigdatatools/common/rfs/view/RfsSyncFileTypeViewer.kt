/*
 * Opens a viewer in two steps: content is loaded on a pooled thread, then the viewer is shown on
 * the UI thread. A load error raises a notification instead.
 */
package com.jetbrains.bigdatatools.common.rfs.view

import com.intellij.openapi.application.invokeAndWaitIfNeeded
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.ErrorResult
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.OkResult
import com.jetbrains.bigdatatools.common.rfs.util.RfsNotificationUtils
import com.jetbrains.bigdatatools.util.executeOnPooledThread
import java.io.File

abstract class RfsSyncFileTypeViewer : RfsFileTypeViewer() {
  override fun openViewer(fileInfo: FileInfo, project: Project, requestFocus: Boolean) {
    // Loading may be slow, so it runs off the calling thread.
    executeOnPooledThread {
      val content = loadContent(fileInfo, project)
      if (content is OkResult) {
        // Blocks the pooled thread until showViewer has finished on the UI thread.
        invokeAndWaitIfNeeded {
          showViewer(fileInfo, project, content.result, requestFocus)
        }
      }

      // A result that is neither OkResult nor ErrorResult is neither shown nor reported.
      if (content is ErrorResult) {
        val filePath = fileInfo.path.stringRepresentation()
        // When the error carries no exception, a generic one naming the path is reported.
        RfsNotificationUtils.notifyException(content.exception ?: Exception("Cannot open ${filePath}"))
      }
    }
  }

  protected abstract fun showViewer(fileInfo: FileInfo, project: Project, contentFile: File?, requestFocus: Boolean)
}
