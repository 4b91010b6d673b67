/*
 * Moves an S3 object, or every object under a key prefix, to a new key in the same bucket by
 * copying first and deleting afterwards. Each copy is recorded in `alreadyCopied`. A source object
 * is deleted only after all copies are done, and only if its destination object exists. If the
 * task is cancelled, copies whose originals were not yet removed are deleted from the destination,
 * so one version of each object remains.
 */
package org.jetbrains.hdfsplugin.hdfs.drivers.s3

import com.amazonaws.services.s3.transfer.TransferManager
import com.intellij.openapi.progress.ProgressIndicator
import com.jetbrains.bigdatatools.rfs.driver.DriverException
import com.jetbrains.bigdatatools.rfs.driver.RemoteFsRenameTask
import com.jetbrains.bigdatatools.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.rfs.util.DriverUtil
import java.util.concurrent.CopyOnWriteArrayList

class S3RenameTask(private val transferManager: TransferManager, private val fromInfo: S3Driver.S3FileInfo,
                   private val newPath: RfsPath, private val overwrite: Boolean)
  : RemoteFsRenameTask(fromInfo.driver, fromInfo.path, newPath) {

  /**
   * Filled by `S3Utils.copy` and read by both `run` and `onCancel`. `removedOriginal` marks
   * records that `onCancel` must leave alone.
   */
  private val alreadyCopied = CopyOnWriteArrayList<S3Utils.S3CopyRecord>()

  private val s3 = transferManager.amazonS3Client

  private val bucketName = fromInfo.bucketName
  private val driver = fromInfo.driver

  override fun run(indicator: ProgressIndicator) {
    // A directory source always targets the directory form of the new path.
    val slashAdjustedTo = if (fromInfo.isDirectory) newPath.asDirectoryPath() else newPath
    assert(fromInfo.isDirectory || !slashAdjustedTo.isDirectory)
    val toFile = driver.getFileStatus(slashAdjustedTo)
    val toKeyPrefix = driver.keyFromPath(slashAdjustedTo)
    val fromKeyPrefix = fromInfo.key
    // An existing target directory whose key prefix lists no objects and no sub-prefixes counts as
    // empty, and it may be reused even without overwrite.
    val isDummyDirectory = toFile != null && toFile.isDirectory &&
                           S3Utils.requestObjects(toKeyPrefix, bucketName, s3).run { commonPrefixes.isEmpty() && objectSummaries.isEmpty() }

    if (toFile != null && !overwrite && !isDummyDirectory)
      throw DriverException(DriverUtil.alreadyExistsMessage(driver, newPath))

    if (fromInfo.isDirectory) {
      S3Utils.doRecursively(fromKeyPrefix, bucketName, s3,
                            { obj, prefix ->
                              S3Utils.copy(transferManager, obj, prefix, driver, slashAdjustedTo, alreadyCopied, indicator)
                            }, { finishCallback(indicator) }, this::onCancel)
    }
    else {
      // A single file is fetched again because it may have vanished since `fromInfo` was taken.
      // The empty prefix means the file is not placed under a sub-path.
      val obj = S3Utils.getObject(bucketName, s3, fromInfo.key) ?: throw DriverException("Target file is no longer present!")
      S3Utils.copy(transferManager, obj, "", driver, slashAdjustedTo, alreadyCopied, indicator)
    }
    for (info in alreadyCopied) {
      if (indicator.isCanceled) {
        onCancel()
        return
      }
      // Set before deleting, so that a later cancel does not remove this record's copy.
      info.removedOriginal = true

      // The source is deleted only when its copy is confirmed present.
      if (S3Utils.getObject(bucketName, s3, info.dstKey) != null) {
        indicator.setText2("Clearing $bucketName/${info.srcKey}")
        s3.deleteObject(bucketName, info.srcKey)
      }
    }
  }

  override fun onCancel() {
    super.onCancel()
    alreadyCopied.forEach {
      if (!it.removedOriginal) {
        it.removedOriginal = true
        // The copy is dropped only while the source still exists, which keeps at least one version
        // of the object.
        if (S3Utils.getObject(bucketName, s3, it.srcKey) != null) {
          s3.deleteObject(bucketName, it.dstKey)
        }
      }
    }
  }
}
