/*
 * Describes the background task that downloads one page of a remote file. The title is built from
 * the page number and the file's external path. The cancel and tooltip texts come from the message
 * bundle, but the task reports itself as not cancellable.
 */
package com.jetbrains.bigdatatools.common.rfs.localcache

import com.intellij.openapi.progress.TaskInfo
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.util.MessagesBundle

class DownloadFilePartTaskInfo(private val pageNum: Long,
                               private val fileInfo: FileInfo) : TaskInfo {
  override fun getTitle(): String {
    return MessagesBundle.message("rfs.content.manager.downloading.title", pageNum, fileInfo.externalPath)
  }

  override fun getCancelText(): String {
    return MessagesBundle.message("rfs.content.manager.downloading.cancel")
  }

  fun getCancelTooltipText(): String {
    return MessagesBundle.message("rfs.content.manager.downloading.cancel.tooltip")
  }

  override fun isCancellable(): Boolean {
    return false
  }
}
