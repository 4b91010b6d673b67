/*
 * Copies an S3 object, or everything under a key prefix, to a path on a target S3 driver. run
 * first resolves the destination. It refuses a target that already exists, unless overwrite is set
 * or the target is an empty directory. It then walks each object under the source prefix with
 * S3Utils.doRecursively. Each object is copied through the shared TransferManager, and the walk
 * stops once the indicator is cancelled.
 */
package org.jetbrains.hdfsplugin.hdfs.drivers.s3

import com.amazonaws.services.s3.transfer.TransferManager
import com.intellij.openapi.progress.ProgressIndicator
import com.jetbrains.bigdatatools.rfs.driver.DriverException
import com.jetbrains.bigdatatools.rfs.driver.RemoteFsCopyTask
import com.jetbrains.bigdatatools.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.rfs.util.DriverUtil

class S3CopyTask(private val transferManager: TransferManager,
                 private val fromInfo: S3Driver.S3FileInfo,
                 override val toDriver: S3Driver,
                 toPath: RfsPath,
                 overwrite: Boolean) : RemoteFsCopyTask(fromInfo.driver, fromInfo.path, toDriver, toPath, overwrite) {
  private val bucketName = fromInfo.bucketName

  private val driver: S3Driver = fromInfo.driver

  private val s3 = transferManager.amazonS3Client

  override fun run(indicator: ProgressIndicator) {
    // A directory source makes the code look up the directory form of the destination. The status
    // check and every copy then address the directory, not a same-named file.
    val slashAdjusted = if (fromInfo.isDirectory) toPath.asDirectoryPath() else toPath
    val toFile = toDriver.getFileStatus(slashAdjusted)
    val toKeyPrefix = toDriver.keyFromPath(toPath)
    val fromKeyPrefix = driver.keyFromPath(fromInfo.path)

    // An existing directory counts as empty when listing its key prefix in the destination bucket
    // finds neither sub-prefixes nor objects. Copying into such an empty directory is allowed even
    // without overwrite.
    val isDummyDir = toFile != null
                     && toFile.isDirectory
                     && S3Utils.requestObjects(toKeyPrefix, toDriver.bucketName, toDriver.withTransferManager { it.amazonS3Client }).let {
      it.commonPrefixes.isEmpty() && it.objectSummaries.isEmpty()
    }
    if (toFile != null && !overwrite && !isDummyDir) {
      throw DriverException(DriverUtil.alreadyExistsMessage(toDriver, toPath))
    }
    S3Utils.doRecursively(fromKeyPrefix,
                          bucketName,
                          s3,
                          { obj, prefix -> S3Utils.copy(transferManager, obj, prefix, toDriver, slashAdjusted, indicator = indicator) },
                          { indicator.isCanceled },
                          this::onCancel)
  }
}
