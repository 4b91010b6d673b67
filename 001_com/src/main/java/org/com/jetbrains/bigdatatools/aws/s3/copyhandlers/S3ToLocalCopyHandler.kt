/*
 * Handles downloads from S3 to the local file system. It uses the same generic
 * read-stream-to-write-stream task as the cross-driver S3 handler.
 */
package org.com.jetbrains.bigdatatools.aws.s3.copyhandlers

import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.ExportFormat
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.copyhandler.InterDriverCopyHandler
import com.jetbrains.bigdatatools.common.rfs.driver.local.LocalDriver
import com.jetbrains.bigdatatools.common.rfs.driver.task.ReadStreamToWriteStreamFsCopyTask
import org.com.jetbrains.bigdatatools.aws.s3.S3FileInfo

class S3ToLocalCopyHandler : InterDriverCopyHandler {
  /**
   * Any S3FileInfo source qualifies, whichever driver it came from, but only a LocalDriver target
   * is accepted.
   */
  override fun canHandle(fromInfo: FileInfo, toDriver: Driver): Boolean {
    return fromInfo is S3FileInfo && toDriver is LocalDriver
  }

  override fun buildCopyTask(fromInfo: FileInfo,
                             toPath: RfsPath,
                             toDriver: Driver,
                             exportFormat: ExportFormat?,
                             additionalParams: Map<String, Any?>): ReadStreamToWriteStreamFsCopyTask {
    // The export format and the additional parameters are forwarded to the stream task unchanged.
    return ReadStreamToWriteStreamFsCopyTask(fromInfo, toPath, toDriver, false, exportFormat, additionalParams = additionalParams)
  }
}
