/*
 * Downloads GCS objects into the local filesystem. canHandle pairs a GCS source with the local
 * driver, and the builder turns the target into a canonical local path for GCSDownloadTask. For a
 * single blob, the task downloads straight to that path. For a prefix, it lists the blobs and
 * writes each one under the path by its name relative to the source, refusing any name that would
 * land outside it.
 */
package org.jetbrains.hdfsplugin.hdfs.drivers.copyhandler

import com.google.cloud.storage.Blob
import com.google.cloud.storage.Storage
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.util.io.createDirectories
import com.intellij.util.io.exists
import com.jetbrains.bigdatatools.rfs.driver.Driver
import com.jetbrains.bigdatatools.rfs.driver.DriverException
import com.jetbrains.bigdatatools.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.rfs.driver.RemoteFsTask
import com.jetbrains.bigdatatools.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.rfs.driver.copyhandler.InterDriverCopyHandlerBase
import com.jetbrains.bigdatatools.rfs.driver.local.LocalDriver
import java.nio.file.Paths
import org.jetbrains.hdfsplugin.hdfs.drivers.gcs.GCSDriver
import org.jetbrains.hdfsplugin.hdfs.drivers.gcs.GCSDriver.GCSFileInfo
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

internal class GCSToLocalCopyHandler : InterDriverCopyHandlerBase() {

  override fun canHandle(fromInfo: FileInfo, toPath: RfsPath?, toDriver: Driver, overwrite: Boolean): Boolean =
    fromInfo is GCSFileInfo && toDriver is LocalDriver

  override fun buildCopyWithoutConfirmationTask(fromInfo: FileInfo,
                                                toPath: RfsPath,
                                                toDriver: Driver,
                                                overwrite: Boolean): RemoteFsTask {
    if (fromInfo !is GCSFileInfo || toDriver !is LocalDriver) {
      throw IllegalArgumentException()
    }

    val driver = fromInfo.driver
    val basePath = toDriver.canonicalLocalFsPath(toPath)

    return GCSDownloadTask(driver.gcs, fromInfo, driver, basePath, overwrite)
  }

  class GCSDownloadTask(private val gcs: Storage,
                        private val source: GCSFileInfo,
                        private val driver: GCSDriver,
                        private val basePath: String,
                        private var overwrite: Boolean) : RemoteFsTask("Downloading files from GCS\u2026") {
    override fun run(indicator: ProgressIndicator) {
      // For a file, basePath is the destination file itself, not a directory.
      if (source.isFile) {
        // The single-file path does not report progress.
        if (Paths.get(basePath).exists() && !overwrite) {
          throw DriverException("File $basePath already exist in local FS")
        }
        // The blob is fetched again by its id before downloading, and source.blob must be non-null
        // here.
        gcs.get(source.blob!!.blobId).downloadTo(Paths.get(basePath))
      }
      else {
        indicator.isIndeterminate = false
        // A null listing returns early without moving the progress.
        val blobs = driver.listFilesWithPrefix(source.path)?.iterateAll()?.toList() ?: return
        indicator.fraction = 0.0
        val totalCount = blobs.size.toDouble()
        blobs.forEach {
          indicator.text2 = HdfsMessagesBundle.message("gcs.progress.details.downloading", it.name)
          downloadFile(it)
          indicator.fraction += 1 / totalCount
        }
        indicator.fraction = 1.0
      }
    }

    private fun downloadFile(blob: Blob) {
      // The blob name with the source prefix removed is appended, e.g. basePath /tmp/out, prefix
      // logs/ and blob logs/2/a.txt give /tmp/out/2/a.txt; if the prefix is absent, substringAfter
      // returns the whole name.
      val targetPathString = "${basePath}/" + blob.name.substringAfter(driver.blobName(source.path))
      val baseDir = Paths.get(basePath).toAbsolutePath().normalize()
      val targetPath = Paths.get(targetPathString).toAbsolutePath().normalize()
      // Both paths are normalized before startsWith, so a name like a/../../x that resolves above
      // basePath is refused.
      if (!targetPath.startsWith(baseDir)) {
        throw DriverException("File ${blob.name} resolves outside of the target directory")
      }
      // This is checked per blob, so an existing local file stops the download partway and keeps
      // the files already written.
      if (targetPath.exists() && !overwrite) {
        throw DriverException("File ${blob.name} already exist in local FS")
      }
      // Names ending in '/' are directory markers and become local directories.
      if (blob.name.endsWith('/')) {
        targetPath.createDirectories()
      }
      else {
        // Parent directories are created first so that downloadTo has a place to write the file.
        targetPath.parent.createDirectories()
        blob.downloadTo(targetPath)
      }
    }
  }
}
