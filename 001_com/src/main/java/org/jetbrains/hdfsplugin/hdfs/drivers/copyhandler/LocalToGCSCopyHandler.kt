/*
 * Uploads a local file to Google Cloud Storage. canHandle matches when the source info is a
 * LocalFileInfo and the target driver is a GCSDriver. The task builder casts both to those types
 * and passes them to GCSFileUploadTask together with the target path.
 */
package org.jetbrains.hdfsplugin.hdfs.drivers.copyhandler

import com.jetbrains.bigdatatools.rfs.driver.Driver
import com.jetbrains.bigdatatools.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.rfs.driver.RemoteFsTask
import com.jetbrains.bigdatatools.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.rfs.driver.copyhandler.InterDriverCopyHandlerBase
import com.jetbrains.bigdatatools.rfs.driver.local.LocalFileInfo
import org.jetbrains.hdfsplugin.hdfs.drivers.gcs.GCSDriver

class LocalToGCSCopyHandler : InterDriverCopyHandlerBase() {
  override fun canHandle(fromInfo: FileInfo, toPath: RfsPath?, toDriver: Driver, overwrite: Boolean): Boolean {
    return fromInfo is LocalFileInfo && toDriver is GCSDriver
  }

  override fun buildCopyWithoutConfirmationTask(fromInfo: FileInfo, toPath: RfsPath, toDriver: Driver, overwrite: Boolean): RemoteFsTask {
    // These casts cannot fail when canHandle has first returned true for the same arguments.
    val local = fromInfo as LocalFileInfo
    val driver = toDriver as GCSDriver
    // The overwrite flag is passed through unchanged, so GCSFileUploadTask decides how an existing
    // target is treated.
    return GCSFileUploadTask(local, driver, toPath, overwrite)
  }
}
