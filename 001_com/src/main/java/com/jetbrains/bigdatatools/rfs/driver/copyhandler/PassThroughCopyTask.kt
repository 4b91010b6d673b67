/*
 * Copies a file or directory between any two drivers by streaming the bytes through this process.
 * run stops early on cancellation, on sources without copy support, or when the target already
 * resolves to the same external path. It rejects an existing target unless overwrite is set or the
 * target is an empty synthetic directory. Files are streamed in BUFFER_SIZE chunks while the
 * progress indicator is updated. Directories are created first, and each child is then copied by a
 * new nested task that shares the same indicator and overwrite flag.
 */
package com.jetbrains.bigdatatools.rfs.driver.copyhandler

import com.intellij.openapi.progress.ProgressIndicator
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.rfs.driver.DriverException
import com.jetbrains.bigdatatools.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.rfs.driver.PassThroughErrorHandler
import com.jetbrains.bigdatatools.rfs.driver.RemoteFsCopyTask
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.rfs.driver.child
import com.jetbrains.bigdatatools.rfs.driver.isEmptySyntheticDirectory
import com.jetbrains.bigdatatools.util.MessagesBundle
import java.io.BufferedInputStream
import java.io.BufferedOutputStream

/**
 * 10 * 1024 * 1024 = 10,485,760 bytes, used both as the stream buffer size and as the size of each
 * read.
 */
const val BUFFER_SIZE = 10 * 1024 * 1024

class PassThroughCopyTask(val fromInfo: FileInfo, toPath: RfsPath, toDriver: Driver, overwrite: Boolean) :
  RemoteFsCopyTask(fromInfo.driver, fromInfo.path, toDriver, toPath, overwrite) {

  override fun run(indicator: ProgressIndicator) {
    if (indicator.isCanceled) throw failedToCopyException("Copying aborted")
    if (!fromInfo.isCopySupport) {
      throw failedToCopyException(MessagesBundle.message("copy.throw.local.is.not.supported"))
    }
    val existingFile = toDriver.getFileStatus(toPath)
    val externalPath = fromInfo.getExternalPath()
    // A target with the same external path as the source is the source itself, so there is nothing
    // to copy.
    if (existingFile?.getExternalPath() == externalPath) return
    if (existingFile != null && !overwrite && !isEmptySyntheticDirectory(existingFile)) {
      throw DriverException("${if (fromInfo.isFile) "File" else "Directory"} $toDriver/$toPath already exists")
    }
    if (fromInfo.isFile) copyFile(existingFile, indicator, externalPath)
    else copyDir(indicator)
  }

  private fun copyFile(existingFile: FileInfo?, indicator: ProgressIndicator, externalPath: String) {
    val toFile = existingFile ?: toDriver.create(toPath, true)
                 ?: throw DriverException("Failed to create new file $toDriver/$toPath")
    // Length is in decimal megabytes, so 2,500,000 bytes gives 2.5; a zero-length file is only
    // touched, which also keeps the progress division below from dividing by zero.
    val length = fromInfo.length.toDouble() / 1000000
    if (length == 0.0) {
      toFile.touch()
      return
    }
    val fromStream = fromInfo.readStream(0) ?: throw DriverException("Failed to create read stream for ${fromInfo.driver}/${fromInfo.path}")
    val toStream = toFile.writeStream(overwrite) ?: run {
      // Closed by hand because the use blocks that would close it are not entered yet.
      fromStream.close()
      throw DriverException("Failed to create write stream for $toDriver/$toPath")
    }
    indicator.isIndeterminate = false
    indicator.fraction = 0.0
    var copiedAlready = 0

    (fromStream as? BufferedInputStream ?: BufferedInputStream(fromStream, BUFFER_SIZE)).use { input ->
      (toStream as? BufferedOutputStream ?: BufferedOutputStream(toStream, BUFFER_SIZE)).use { output ->
        var bytesCopied: Long = 0
        val buffer = ByteArray(BUFFER_SIZE)
        var bytes = input.read(buffer)
        // read returns -1 at end of stream, and cancellation also ends the loop.
        while (bytes >= 0 && !indicator.isCanceled) {
          output.write(buffer, 0, bytes)
          bytesCopied += bytes
          bytes = input.read(buffer)
          copiedAlready += BUFFER_SIZE
          // For example, 1,000,000 bytes copied of a 2.5 MB file gives 1.0 / 2.5 = 0.4.
          indicator.fraction = (bytesCopied.toDouble() / 1000000) / length
          // bytesCopied / 1000000 is integer division, so whole megabytes are shown against the
          // fractional total.
          indicator.text2 = MessagesBundle.message("progress.details.mb", externalPath, (bytesCopied / 1000000), length)
        }
      }
    }
  }

  private fun copyDir(indicator: ProgressIndicator) {
    val children = fromInfo.driver.listStatus(fromInfo.path) ?: throw DriverException(
      "Failed to get children for ${fromInfo.driver}/${fromInfo.path}")
    // A failed mkdir is tolerated when overwrite is set, for example when the directory already
    // exists.
    if (!toDriver.mkdir(toPath) && !overwrite) {
      throw DriverException("Failed to create directory $toDriver/$toPath")
    }
    for (element in children) {
      val childPath = toPath.child(element)
      // Each child gets its own task built from the child's FileInfo, so subdirectories recurse;
      // the boolean result is not used by this loop.
      PassThroughCopyTask(element, childPath, toDriver, overwrite).executeWithBoolResult(indicator, PassThroughErrorHandler)
    }
  }
}
