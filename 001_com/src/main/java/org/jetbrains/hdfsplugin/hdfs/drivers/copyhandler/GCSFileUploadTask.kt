/*
 * Uploads one local file, or every regular file under a local directory, to GCS blobs at or below
 * the target path, and reports progress on the indicator. run picks the single-file or the
 * directory branch. In the directory branch, listFilesToUpload collects the files, and each one is
 * mapped to a target path by its location relative to the source root. upload first checks whether
 * the blob already exists, then picks an empty blob, an in-memory upload or a streamed write.
 */
package org.jetbrains.hdfsplugin.hdfs.drivers.copyhandler

import com.google.cloud.storage.BlobId
import com.google.cloud.storage.BlobInfo
import com.intellij.openapi.progress.ProgressIndicator
import com.jetbrains.bigdatatools.rfs.driver.DriverException
import com.jetbrains.bigdatatools.rfs.driver.RemoteFsTask
import com.jetbrains.bigdatatools.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.rfs.driver.directoryWithSuffix
import com.jetbrains.bigdatatools.rfs.driver.local.LocalFileInfo
import java.io.File
import java.nio.channels.Channels
import org.jetbrains.hdfsplugin.hdfs.drivers.gcs.GCSDriver
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

internal class GCSFileUploadTask(private val local: LocalFileInfo,
                                 private val driver: GCSDriver,
                                 private val toPath: RfsPath,
                                 private val overwrite: Boolean) : RemoteFsTask("Uploading file") {
  override fun run(indicator: ProgressIndicator) {
    indicator.isIndeterminate = false
    indicator.fraction = 0.0
    // A regular file goes straight to toPath; anything else is treated as a directory to walk.
    if (local.file.isFile) {
      val file = local.file
      indicator.text2 = HdfsMessagesBundle.message("gsc.progress.local.to.gsc", file.absolutePath)
      upload(file, toPath)
      indicator.fraction = 1.0
    }
    else {
      indicator.fraction = 0.0
      val files = listFilesToUpload()
      for (file in files) {
        // Backslashes become slashes so Windows separators turn into GCS name segments, e.g.
        // C:\data\a\b.txt under C:\data gives a/b.txt.
        val targetSuffix = file.toRelativeString(local.file).replace("\\", "/")
        indicator.text2 = HdfsMessagesBundle.message("gsc.progress.local.to.gsc", targetSuffix)
        val targetPath = driver.directoryWithSuffix(toPath, targetSuffix)
        upload(file, targetPath)
        // Each file adds an equal share, so with 4 files the fraction goes 0.25, 0.5, 0.75, 1.0;
        // the assignment after the loop sets it to exactly 1.0 despite rounding drift.
        indicator.fraction += 1.0 / files.size
      }
      indicator.fraction = 1.0
    }
  }

  private fun listFilesToUpload(): List<File> {
    // Only regular files are kept, so empty directories produce no blob; bottom-up order puts
    // files in the deepest directories first.
    return local.file.walkBottomUp()
      .filter { it.isFile }
      .toList()
  }

  private fun upload(file: File, targetPath: RfsPath) {
    val blobId = BlobId.of(driver.bucket, driver.blobName(targetPath))
    // When overwrite is false, an existing blob aborts the whole task, and files uploaded before
    // it stay in the bucket.
    if (!overwrite && driver.gcs.get(blobId) != null) {
      throw DriverException("File $targetPath already exists in remote")
    }
    // A directory becomes a blob with no content.
    if (file.isDirectory) {
      driver.gcs.create(BlobInfo.newBuilder(blobId).build())
    }
    else if (file.length() <= 100 * 1024 * 1024) {
      driver.gcs.create(BlobInfo.newBuilder(blobId).build(), file.readBytes())
    }
    else {
      // Large files are streamed through a write channel instead of being read into memory
      driver.gcs.writer(BlobInfo.newBuilder(blobId).build()).use { wc ->
        Channels.newOutputStream(wc).buffered(8192).use { stream ->
          file.inputStream().buffered(8192).use { input ->
            input.copyTo(stream, bufferSize = 16 * 1024 * 1024)
          }
        }
      }
    }
  }
}
