/*
 * Copies a local file or directory into an S3 driver through a TransferManager, as a task that can
 * be cancelled. run first looks at the target: an existing entry that is not synthetic stops the
 * copy unless overwrite is set. A directory's children are walked recursively and each file is
 * uploaded under the target path; a single file is uploaded with an empty prefix.
 */
package org.jetbrains.hdfsplugin.hdfs.drivers.s3

import com.amazonaws.services.s3.transfer.TransferManager
import com.intellij.openapi.progress.ProgressIndicator
import com.jetbrains.bigdatatools.rfs.driver.Driver
import com.jetbrains.bigdatatools.rfs.driver.DriverException
import com.jetbrains.bigdatatools.rfs.driver.RemoteFsCopyTask
import com.jetbrains.bigdatatools.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.rfs.driver.local.LocalFileInfo
import com.jetbrains.bigdatatools.rfs.util.DriverUtil

class S3UploadTask(
  private val transferManager: TransferManager,
  private val fromInfo: LocalFileInfo,
  override val toDriver: Driver,
  override val toPath: RfsPath,
  override val overwrite: Boolean
) : RemoteFsCopyTask(fromInfo.driver as Driver, fromInfo.path, toDriver, toPath, overwrite) {

  override fun run(indicator: ProgressIndicator) {
    // The cast lets the calls below use S3Driver members; any other driver type fails here with
    // ClassCastException.
    toDriver as S3Driver

    // A source directory uses the directory form of toPath, both for the existence check and as
    // the upload base.
    val adjustedPath = if (fromInfo.isDirectory) toPath.asDirectoryPath() else toPath
    val status = toDriver.getFileStatus(adjustedPath)
    // A synthetic status does not block the copy, even without overwrite.
    if (status != null && !status.isSynthetic && !overwrite) {
      throw DriverException(DriverUtil.alreadyExistsMessage(toDriver, toPath))
    }

    val fromFile = fromInfo.file
    if (fromFile.isDirectory) {
      // listFiles gives null on an I/O error, and then nothing is uploaded and no error is raised;
      // the callbacks stop the walk once the indicator is cancelled.
      fromInfo.file.listFiles()?.forEach {
        S3Utils.doRecursivelyLocal(
          it,
          { f, prefix -> S3Utils.upload(transferManager, f, prefix, toDriver, adjustedPath, indicator) },
          { indicator.isCanceled },
          { onCancel() }
        )
      }
    }
    else {
      S3Utils.upload(transferManager, fromFile, "", toDriver, adjustedPath, indicator)
    }
  }
}
