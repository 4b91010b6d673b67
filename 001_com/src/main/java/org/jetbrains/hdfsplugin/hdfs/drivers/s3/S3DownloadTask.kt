/*
 * Copies an S3 object, or every object under its key prefix, into a local path. `run` first
 * refuses an existing destination unless `overwrite` is set. It then hands `S3Utils.doRecursively`
 * a per-object callback and passes the task's finish and cancel hooks through. Each non-empty
 * object is downloaded to a local path built from its relative prefix, and the task waits for one
 * download to finish before starting the next.
 */
package org.jetbrains.hdfsplugin.hdfs.drivers.s3

import com.amazonaws.services.s3.transfer.TransferManager
import com.intellij.openapi.progress.ProgressIndicator
import com.jetbrains.bigdatatools.rfs.driver.DriverException
import com.jetbrains.bigdatatools.rfs.driver.RemoteFsCopyTask
import com.jetbrains.bigdatatools.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.rfs.driver.local.LocalDriver
import com.jetbrains.bigdatatools.rfs.util.DriverUtil

class S3DownloadTask(private val transferManager: TransferManager,
                     private val fromInfo: S3Driver.S3FileInfo,
                     override val toDriver: LocalDriver,
                     override val toPath: RfsPath,
                     override val overwrite: Boolean)
  : RemoteFsCopyTask(fromInfo.driver, fromInfo.path, toDriver, toPath, overwrite) {

  private val s3 = transferManager.amazonS3Client
  private val driver = fromInfo.driver

  private val bucketName = fromInfo.bucketName

  override fun run(indicator: ProgressIndicator) {
    val fromKey = driver.keyFromPath(fromInfo.path)
    val toFile = toDriver.getFileStatus(toPath)

    // An existing local destination is an error only when overwrite is off; with overwrite on,
    // downloads write over it.
    if (toFile != null && !overwrite)
      throw DriverException(DriverUtil.alreadyExistsMessage(toDriver, toPath))


    S3Utils.doRecursively(fromKey, bucketName, s3,
                          { obj, prefix ->
                            if (obj.size != 0L) {
                              // Zero-size objects are skipped, so nothing is created for them. For
                              // prefix "a/b/c.txt", "a" and "b" become directory children and
                              // "c.txt" becomes a file child under toPath.
                              var fileDestPath = toPath
                              prefix.split("/").dropLast(1).forEach {
                                fileDestPath = fileDestPath.child(it, true)
                              }
                              fileDestPath = fileDestPath.child(prefix.split("/").last(), false)

                              // Blocking on each transfer keeps the downloads sequential within
                              // the callback.
                              S3Utils.download(transferManager, obj, toDriver, fileDestPath, indicator).waitForCompletion()
                            }
                          },
                          { finishCallback(indicator) }, this::onCancel)
  }
}
