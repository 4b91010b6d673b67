/*
 * Downloads a Cloud Storage object, or every object under a directory key, to the local file
 * system. copyFile downloads the blob held by the source file info and then refreshes the target
 * path in the project. copyDir pages through the blobs under the source path, maps each key to a
 * sanitized local path and downloads it. Both paths go through downloadBlob, which reports
 * progress, asks the context whether to overwrite, and picks a one-shot or streamed transfer by
 * size. Cancellation on the shared context is checked before each file and ends paging.
 */
package org.com.jetbrains.bigdatatools.gcs.task

import com.google.cloud.storage.Blob
import com.intellij.util.PathUtil
import com.jetbrains.bigdatatools.common.rfs.copypaste.model.RfsCopyMoveContext
import com.jetbrains.bigdatatools.common.rfs.copypaste.utils.RfsCopyPasteHelpers
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.local.LocalDriver
import com.jetbrains.bigdatatools.common.rfs.driver.task.BaseRfsCopyMoveTask
import org.com.jetbrains.bigdatatools.gcs.GcsDriver
import org.com.jetbrains.bigdatatools.gcs.GcsFileInfo
import org.com.jetbrains.bigdatatools.gcs.GcsUtils
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.nio.channels.Channels

class GcsToLocalCopyTask(fromInfo: GcsFileInfo,
                         toDriver: LocalDriver,
                         toPath: RfsPath) : BaseRfsCopyMoveTask(fromInfo = fromInfo,
                                                                toPath = toPath,
                                                                toDriver = toDriver) {

  override fun copyDir(context: RfsCopyMoveContext,
                       fromInfo: FileInfo,
                       toPath: RfsPath,
                       toDriver: Driver) {
    // These casts assume a GCS source and a local target; any other driver type throws
    // ClassCastException.
    val fromDriver = fromDriver as GcsDriver
    val toDriver = toDriver as LocalDriver

    // Stripping this prefix makes names relative to the copied directory: if the prefix is a/,
    // blob a/b/c.txt becomes b/c.txt.
    val prefix = fromDriver.keyFromPath(fromInfo.path)

    val toFile = toDriver.fileFromPath(toPath).toPath()
    GcsUtils.processBlobs(fromDriver, fromInfo.path, true) { blobs ->
      for (blob in blobs.filter { !it.isDirectory }) {
        if (context.isCanceled) return@processBlobs false
        val keyName = blob.name.removePrefix(prefix)
        // Each segment is sanitized on its own, so the slashes still produce nested folders.
        val processedName = keyName.split("/").joinToString("/") { PathUtil.suggestFileName(it, true, true) }

        val localPath = toFile.resolve(processedName).normalize()
        // A key that resolves outside the target folder after normalization is skipped rather than
        // written.
        if (!localPath.startsWith(toFile.normalize())) continue
        val localFile = localPath.toFile()
        downloadBlob(blob, localFile, context)
        if (context.isCanceled) continue
      }
      // Gives false once canceled, matching the early return above.
      context.isCanceled.not()
    }
  }

  override fun copyFile(context: RfsCopyMoveContext,
                        fromInfo: FileInfo,
                        toPath: RfsPath,
                        toDriver: Driver) {
    val toDriver = toDriver as LocalDriver

    // A file info without a blob ends the copy without writing anything.
    val blob = (fromInfo as GcsFileInfo).blob ?: return
    val toFile = toDriver.fileFromPath(toPath)
    downloadBlob(blob, toFile, context)
    if (toDriver is LocalDriver) {
      toDriver.refreshInProject(toPath)
    }
  }

  private fun downloadBlob(fromBlob: Blob,
                           toFile: File,
                           context: RfsCopyMoveContext) {
    context.startProceedFile(fromBlob.name, toFile.path, fromBlob.size)
    if (context.isCanceled)
      return

    val overwriteDecision = RfsCopyPasteHelpers.resolveOverwrite(toFile.path, context) { toFile.exists() }
    // A false decision skips this file and leaves any existing one untouched.
    if (!overwriteDecision)
      return

    toFile.parentFile.mkdirs()
    val size = fromBlob.size
    // Small blobs are downloaded at once, larger ones are streamed with progress reporting
    if (size < 10 * 1024 * 1024) {
      fromBlob.downloadTo(toFile.toPath())
    }
    else {
      // The blob's read channel is wrapped as a stream so the shared copy helper, given the
      // context and size, performs the transfer.
      val inStream = Channels.newInputStream(fromBlob.reader())
      val outputStream = FileOutputStream(toFile) as OutputStream
      RfsCopyPasteHelpers.copyStreams(inStream, outputStream, context, fromBlob.size)
    }
  }
}
