/*
 * Runs a cancellable background task that copies local files into a remote directory. run wraps
 * each chosen file as a FileInfo through a util driver rooted at its parent folder. It checks the
 * target for name conflicts, copies the files one at a time, then refreshes the target's children.
 * onCancel forwards to whichever copy is current.
 */
package com.jetbrains.bigdatatools.rfs.projectview.actions

import com.intellij.ide.highlighter.ArchiveFileType
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.io.URLUtil
import com.jetbrains.bigdatatools.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.rfs.driver.RemoteFsTask
import com.jetbrains.bigdatatools.rfs.driver.copyUnder
import com.jetbrains.bigdatatools.rfs.fileInfo.FileInfoRefreshType
import com.jetbrains.bigdatatools.common.rfs.copypaste.RfsCopyPasteSupport
import com.jetbrains.bigdatatools.common.rfs.statistics.RfsConnectionUsageCollector
import com.jetbrains.bigdatatools.rfs.util.DriverUtil
import com.jetbrains.bigdatatools.util.MessagesBundle
import java.io.File
import kotlin.jvm.Volatile

class UploadTask(project: Project, val targetDirectoryInfo: FileInfo, private val uploadingFiles: List<VirtualFile>) : Task.Backgroundable(project, MessagesBundle.message("rfs.action.upload.task.title"), true) {
  /**
   * run writes this field on the worker thread while onCancel may read it from another thread. It
   * holds only the latest copy task.
   */
  @Volatile
  private var currentTask: RemoteFsTask? = null


  override fun run(indicator: ProgressIndicator) {
    val toDirectory = targetDirectoryInfo
    val fileInfos = getUploadingFileInfos()
    val conflicts = RfsCopyPasteSupport.getPasteConflicts(toDirectory, fileInfos)
    // If there are conflicts and the user declines, run returns before any statistics or copying.
    if (!conflicts.none() && !RfsActionUtil.askInConfirmationDialog(project, toDirectory)) return

    RfsConnectionUsageCollector.collectUploadFromDiskAction(toDirectory.driver, fileInfos)

    fileInfos.forEach {
      currentTask = it.copyUnder(toDirectory, true)
      // The boolean result is not checked, so the loop moves on to the next file either way.
      currentTask?.executeWithBoolResult(indicator)
    }
    // async = false makes the refresh complete before run returns.
    targetDirectoryInfo.driver.fileInfoManager.refresh(listOf(targetDirectoryInfo.path), FileInfoRefreshType.REFRESH_CHILDREN, true, async = false)
  }

  override fun onCancel() {
    currentTask?.onCancel()
  }

  private fun getUploadingFileInfos(): List<FileInfo> {
    // mapNotNull drops files whose canonical path is null and any null status.
    return uploadingFiles.mapNotNull { vFile ->
      val path = getToJavaPath(vFile)
      path?.let { jFilePath ->
        val jFile = File(jFilePath)
        val utilDriver = DriverUtil.createUtilDriver(jFile.parentFile)
        val pathInDriver = utilDriver.createRfsPath(jFile.name)
        utilDriver.getFileStatus(pathInDriver)
      }
    }
  }

  private fun getToJavaPath(vFile: VirtualFile): String? {
    return if (vFile.fileType is ArchiveFileType) {
      // archive paths carry a trailing jar separator
      vFile.canonicalPath?.removeSuffix(URLUtil.JAR_SEPARATOR)
    }
    else {
      vFile.canonicalPath
    }
  }
}
