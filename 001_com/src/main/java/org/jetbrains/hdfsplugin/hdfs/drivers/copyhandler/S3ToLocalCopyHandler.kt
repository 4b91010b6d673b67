/*
 * Downloads S3 objects to the local filesystem. canHandle requires an S3Driver.S3FileInfo source
 * and a LocalDriver target, and the copy task is an S3DownloadTask built inside the source
 * driver's transfer-manager scope.
 */
package org.jetbrains.hdfsplugin.hdfs.drivers.copyhandler

import com.jetbrains.bigdatatools.rfs.driver.Driver
import com.jetbrains.bigdatatools.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.rfs.driver.RemoteFsTask
import com.jetbrains.bigdatatools.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.rfs.driver.copyhandler.InterDriverCopyHandlerBase
import com.jetbrains.bigdatatools.rfs.driver.local.LocalDriver
import org.jetbrains.hdfsplugin.hdfs.drivers.s3.S3DownloadTask
import org.jetbrains.hdfsplugin.hdfs.drivers.s3.S3Driver

class S3ToLocalCopyHandler : InterDriverCopyHandlerBase() {
  override fun canHandle(fromInfo: FileInfo,
                         toPath: RfsPath?,
                         toDriver: Driver,
                         overwrite: Boolean) = fromInfo is S3Driver.S3FileInfo && toDriver is LocalDriver

  /**
   * The transfer manager comes from the source S3 driver, since the target is local; both casts
   * assume canHandle accepted these arguments.
   */
  override fun buildCopyWithoutConfirmationTask(
    fromInfo: FileInfo,
    toPath: RfsPath,
    toDriver: Driver,
    overwrite: Boolean): RemoteFsTask = (fromInfo as S3Driver.S3FileInfo).let { s3Info ->
    s3Info.driver.withTransferManager {
      S3DownloadTask(it, s3Info, toDriver as LocalDriver, toPath, overwrite)
    }
  }
}
