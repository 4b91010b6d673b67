/*
 * Handles copies where the source file and the target path belong to the same S3-compatible driver
 * instance. For these it builds an S3InternalCopyTask instead of streaming the data through the
 * client.
 */
package org.com.jetbrains.bigdatatools.aws.s3.copyhandlers

import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.ExportFormat
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.copyhandler.InterDriverCopyHandler
import org.com.jetbrains.bigdatatools.aws.s3.S3DriverCompatible
import org.com.jetbrains.bigdatatools.aws.s3.S3FileInfo
import org.com.jetbrains.bigdatatools.aws.s3.tasks.S3InternalCopyTask

class InternalS3CopyHandler : InterDriverCopyHandler {

  override fun canHandle(fromInfo: FileInfo, toDriver: Driver): Boolean {
    // Only the drivers are compared here; the source info is cast to S3FileInfo when the task is
    // built.
    return fromInfo.driver == toDriver && toDriver is S3DriverCompatible
  }

  /**
   * The export format is not used; the additional parameters are forwarded to the task.
   */
  override fun buildCopyTask(fromInfo: FileInfo,
                             toPath: RfsPath,
                             toDriver: Driver,
                             exportFormat: ExportFormat?,
                             additionalParams: Map<String, Any?>): S3InternalCopyTask =
    S3InternalCopyTask(fromInfo as S3FileInfo, toPath, toDriver as S3DriverCompatible, false, additionalParams)
}
