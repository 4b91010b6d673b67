/*
 * Copies between S3 locations. An S3Driver.S3FileInfo source with an S3Driver target yields an
 * S3CopyTask, which is created within the source driver's transfer-manager scope.
 */
package org.jetbrains.hdfsplugin.hdfs.drivers.copyhandler

import com.jetbrains.bigdatatools.rfs.driver.Driver
import com.jetbrains.bigdatatools.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.rfs.driver.RemoteFsTask
import com.jetbrains.bigdatatools.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.rfs.driver.copyhandler.InterDriverCopyHandlerBase
import org.jetbrains.hdfsplugin.hdfs.drivers.s3.S3CopyTask
import org.jetbrains.hdfsplugin.hdfs.drivers.s3.S3Driver

class S3ToS3CopyHandler : InterDriverCopyHandlerBase() {
  override fun canHandle(fromInfo: FileInfo,
                         toPath: RfsPath?,
                         toDriver: Driver,
                         overwrite: Boolean) = fromInfo is S3Driver.S3FileInfo && toDriver is S3Driver

  /**
   * Only the source driver's transfer manager is used, even when the target is another S3Driver
   * instance; the casts depend on canHandle having matched first.
   */
  override fun buildCopyWithoutConfirmationTask(
    fromInfo: FileInfo,
    toPath: RfsPath,
    toDriver: Driver,
    overwrite: Boolean): RemoteFsTask = (fromInfo as S3Driver.S3FileInfo).let { s3Info ->
    s3Info.driver.withTransferManager {
      S3CopyTask(it, s3Info, toDriver as S3Driver, toPath, overwrite)
    }
  }
}
