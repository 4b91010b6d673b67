/*
 * Copies a file or a whole directory tree from one local location to another with a direct
 * file-system copy. canHandle accepts only a local source paired with a local target driver, and
 * the task it leads to resolves the target file and does nothing when both sides are the same
 * file. It refuses an existing target unless overwrite is set, then copies recursively. Afterwards
 * it refreshes the IDE virtual file system so the new content is seen there, and any failure
 * during the copy is rethrown as failedToCopyException.
 */
package com.jetbrains.bigdatatools.rfs.driver.copyhandler

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFileManager
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.rfs.driver.RemoteFsCopyTask
import com.jetbrains.bigdatatools.rfs.driver.RemoteFsTask
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.local.LocalDriver
import com.jetbrains.bigdatatools.common.rfs.driver.local.LocalFileInfo
import kotlin.io.FileAlreadyExistsException

class LocalToLocalCopyHandler : InterDriverCopyHandlerBase() {
  override fun canHandle(fromInfo: FileInfo, toPath: RfsPath?, toDriver: Driver, overwrite: Boolean): Boolean =
    fromInfo is LocalFileInfo && toDriver is LocalDriver

  override fun buildCopyWithoutConfirmationTask(fromInfo: FileInfo, toPath: RfsPath, toDriver: Driver,
                                                overwrite: Boolean): RemoteFsTask =
    object : RemoteFsCopyTask(fromInfo.driver, fromInfo.path, toDriver, toPath, overwrite) {
      override fun run(indicator: ProgressIndicator) {
        val file = (fromInfo as LocalFileInfo).file
        val toFile = (toDriver as LocalDriver).fileFromPath(toPath)
        // Copying a file onto itself is a no-op
        if (toFile.canonicalFile == file.canonicalFile) return

        // Checked before copying so an existing target is reported as FileAlreadyExistsException
        // rather than being partly written.
        if (toFile.exists() && !overwrite) {
          throw failedToCopyException(cause = FileAlreadyExistsException(toFile))
        }
        try {
          file.copyRecursively(toFile, overwrite)
          // Separators are made forward slashes, the form VirtualFileManager URLs use.
          val canonToPath = FileUtil.toSystemIndependentName(toFile.canonicalPath)
          val url = VirtualFileManager.constructUrl(LocalFileSystem.getInstance().protocol, canonToPath)
          // Refreshing the copied path makes the IDE pick up the files written behind its back.
          VirtualFileManager.getInstance().refreshAndFindFileByUrl(url)
        }
        catch (e: Exception) {
          throw failedToCopyException(cause = e)
        }
      }
    }
}
