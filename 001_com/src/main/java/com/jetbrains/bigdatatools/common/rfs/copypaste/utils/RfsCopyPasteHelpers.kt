/*
 * Decides whether a copy target may be written, and streams file contents into it while reporting
 * progress to an RfsCopyMoveContext. The three resolve functions differ only in how the path is
 * shown and how existence is checked, and all of them end in the context's overwrite answer. The
 * stream copy closes both streams. It stops with ProcessCanceledException once the context is
 * canceled.
 */
package com.jetbrains.bigdatatools.common.rfs.copypaste.utils

import com.intellij.openapi.progress.ProcessCanceledException
import com.jetbrains.bigdatatools.common.rfs.copypaste.model.RfsCopyMoveContext
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.ExportFormat
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import java.io.InputStream
import java.io.OutputStream

object RfsCopyPasteHelpers {
  /**
   * True when the target may be written: it does not exist or the user agreed to overwrite it.
   */
  fun resolveOverwrite(path: String, context: RfsCopyMoveContext, exists: () -> Boolean): Boolean {
    // Checked first so that a canceled run neither queries the target nor opens a dialog.
    if (context.isCanceled) return false
    if (!exists()) return true
    return context.shouldOverwrite(path)
  }

  fun resolveOverwriteFileInfo(toDriver: Driver, toPath: RfsPath, context: RfsCopyMoveContext): Boolean =
    resolveOverwrite(toPath.stringRepresentation(), context) {
      // The status is read with force set to true. An ErrorResult also has a null result, so a
      // failed lookup counts as "does not exist".
      toDriver.getFileStatus(toPath, true).result != null
    }

  fun resolveOverwriteBucketable(bucket: String, key: String, context: RfsCopyMoveContext, exists: () -> Boolean): Boolean =
    resolveOverwrite("$bucket/$key", context, exists)

  fun copyStreams(inStream: InputStream, outStream: OutputStream, context: RfsCopyMoveContext, size: Long) {
    inStream.use { input ->
      outStream.use { output ->
        val buffer = ByteArray(64 * 1024)
        var copied = 0L
        while (true) {
          if (context.isCanceled) throw ProcessCanceledException()
          val read = input.read(buffer)
          if (read < 0) break
          output.write(buffer, 0, read)
          copied += read
          // The reported count is capped at the known size, so a source longer than its length
          // cannot push past it. A size of 0 or less reports the raw count.
          context.updateBytes(if (size > 0) minOf(copied, size) else copied)
        }
      }
    }
  }

  fun copyStreams(fromInfo: FileInfo, toDriver: Driver, toPath: RfsPath, context: RfsCopyMoveContext, exportFormat: ExportFormat? = null) {
    val input = fromInfo.readStream(0, exportFormat).resultOrThrow()
    // If opening the target fails, the source stream is closed here, because the copyStreams call
    // below, which would close it, is never reached.
    val output = try {
      toDriver.getWriteStream(toPath, true, true).resultOrThrow()
    }
    catch (t: Throwable) {
      input.close()
      throw t
    }
    copyStreams(input, output, context, fromInfo.length)
  }
}
