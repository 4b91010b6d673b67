/*
 * Copy handler for S3 objects sent to a different S3-compatible driver instance. It accepts a job
 * only when the source is an S3FileInfo whose driver differs from the target, and the target is
 * S3DriverCompatible. It then builds a generic task that reads the source as a stream and writes
 * it through the target driver.
 */
package org.com.jetbrains.bigdatatools.aws.s3.copyhandlers

import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.ExportFormat
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.copyhandler.InterDriverCopyHandler
import com.jetbrains.bigdatatools.common.rfs.driver.task.ReadStreamToWriteStreamFsCopyTask
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import org.com.jetbrains.bigdatatools.aws.s3.S3DriverCompatible
import org.com.jetbrains.bigdatatools.aws.s3.S3FileInfo

class ExternalS3ToS3CopyHandler : InterDriverCopyHandler {

  /**
   * The driver inequality leaves same-driver copies to InternalS3CopyHandler, whose check requires
   * the two drivers to be equal.
   */
  override fun canHandle(fromInfo: FileInfo, toDriver: Driver) =
    fromInfo.driver != toDriver && fromInfo is S3FileInfo && toDriver is S3DriverCompatible

  override fun userInfoMessage(): String = MessagesBundle.message("copy.notice.message.streams")


  override fun buildCopyTask(fromInfo: FileInfo,
                             toPath: RfsPath,
                             toDriver: Driver,
                             exportFormat: ExportFormat?,
                             additionalParams: Map<String, Any?>): ReadStreamToWriteStreamFsCopyTask {
    // The export format and the additional parameters are passed on to the stream task unchanged.
    return ReadStreamToWriteStreamFsCopyTask(fromInfo, toPath, toDriver, false, exportFormat, additionalParams = additionalParams)
  }
}
