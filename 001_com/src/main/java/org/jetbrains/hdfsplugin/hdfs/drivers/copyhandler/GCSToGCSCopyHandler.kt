/*
 * Copies GCS objects to another GCS location with server-side copy requests, so the object data is
 * not downloaded. canHandle accepts only a GCS source and a GCS target driver.
 * buildCopyWithoutConfirmationTask checks this again and returns a task that lists every blob
 * under the source prefix. The task then copies each blob to a name whose source prefix is
 * replaced by the target prefix.
 */
package org.jetbrains.hdfsplugin.hdfs.drivers.copyhandler

import com.google.cloud.storage.BlobId
import com.google.cloud.storage.Storage
import com.intellij.openapi.progress.ProgressIndicator
import com.jetbrains.bigdatatools.rfs.driver.Driver
import com.jetbrains.bigdatatools.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.rfs.driver.RemoteFsCopyTask
import com.jetbrains.bigdatatools.rfs.driver.RemoteFsTask
import com.jetbrains.bigdatatools.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.rfs.driver.copyhandler.InterDriverCopyHandlerBase
import com.jetbrains.bigdatatools.rfs.util.withSlash
import org.jetbrains.hdfsplugin.hdfs.drivers.gcs.GCSDriver
import org.jetbrains.hdfsplugin.hdfs.drivers.gcs.GCSDriver.GCSFileInfo

internal class GCSToGCSCopyHandler : InterDriverCopyHandlerBase() {
  override fun canHandle(fromInfo: FileInfo, toPath: RfsPath?, toDriver: Driver, overwrite: Boolean): Boolean {
    return fromInfo is GCSFileInfo && toDriver is GCSDriver
  }

  override fun buildCopyWithoutConfirmationTask(fromInfo: FileInfo,
                                                toPath: RfsPath,
                                                toDriver: Driver,
                                                overwrite: Boolean): RemoteFsTask {
    // This covers callers that skip canHandle; the smart casts after the check give access to
    // blobName, bucket and gcs.
    if (fromInfo !is GCSFileInfo || toDriver !is GCSDriver) {
      throw IllegalArgumentException()
    }
    return object : RemoteFsCopyTask(fromInfo.driver, fromInfo.path, toDriver, toPath, overwrite) {
      override fun run(indicator: ProgressIndicator) {
        indicator.isIndeterminate = false
        indicator.fraction = 0.0
        val driver = fromInfo.driver
        val sourcePath = driver.blobName(fromInfo.path)
        val targetPath = toDriver.blobName(toPath)
        // A null listing counts as nothing to copy, and the task then only sets the fraction to
        // 1.0.
        val toCopy = driver.listFilesWithPrefix(fromInfo.path)?.iterateAll()?.toList() ?: emptyList()
        for (blob in toCopy) {
          indicator.text2 = "Copying ${blob.name}"
          val name = blob.name
          // Only the first, case-sensitive match of the source prefix is replaced. When the prefix
          // ends in '/', the target gets a slash too, so with source dir/ and target copy,
          // dir/a.txt becomes copy/a.txt.
          val targetBlobPath = name.replaceFirst(sourcePath, if (sourcePath.endsWith('/')) targetPath.withSlash() else targetPath, ignoreCase = false)
          // Reading result waits until the copy finishes before progress moves on.
          toDriver.gcs.copy(Storage.CopyRequest.of(blob.blobId, BlobId.of(toDriver.bucket, targetBlobPath))).result
          indicator.fraction += 1.0 / toCopy.size
        }
        indicator.fraction = 1.0
      }
    }
  }
}
