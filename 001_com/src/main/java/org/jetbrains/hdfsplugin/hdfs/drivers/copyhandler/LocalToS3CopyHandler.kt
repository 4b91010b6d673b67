/*
 * Routes local-to-S3 copies to an S3 upload. canHandle matches a LocalFileInfo source with an
 * S3Driver target, and the task returned is an S3UploadTask created inside the target driver's
 * transfer-manager scope.
 */
package org.jetbrains.hdfsplugin.hdfs.drivers.copyhandler

import com.jetbrains.bigdatatools.rfs.driver.Driver
import com.jetbrains.bigdatatools.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.rfs.driver.RemoteFsTask
import com.jetbrains.bigdatatools.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.rfs.driver.copyhandler.InterDriverCopyHandlerBase
import com.jetbrains.bigdatatools.rfs.driver.local.LocalFileInfo
import org.jetbrains.hdfsplugin.hdfs.drivers.s3.S3Driver
import org.jetbrains.hdfsplugin.hdfs.drivers.s3.S3UploadTask

class LocalToS3CopyHandler : InterDriverCopyHandlerBase() {
  override fun canHandle(fromInfo: FileInfo,
                         toPath: RfsPath?,
                         toDriver: Driver,
                         overwrite: Boolean) = fromInfo is LocalFileInfo && toDriver is S3Driver

  /**
   * The casts hold only after canHandle accepted these arguments; the transfer manager supplied by
   * withTransferManager becomes the upload task's first argument.
   */
  override fun buildCopyWithoutConfirmationTask(
    fromInfo: FileInfo,
    toPath: RfsPath,
    toDriver: Driver,
    overwrite: Boolean): RemoteFsTask = (fromInfo as LocalFileInfo).let { localInfo ->
    (toDriver as S3Driver).withTransferManager {
      S3UploadTask(it, localInfo, toDriver, toPath, overwrite)
    }
  }
}
