/*
 * Handles uploads from local files to any S3-compatible driver. It builds a LocalToS3CopyTask that
 * receives the local file info, the target path and the target driver.
 */
package org.com.jetbrains.bigdatatools.aws.s3.copyhandlers

import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.ExportFormat
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.copyhandler.InterDriverCopyHandler
import com.jetbrains.bigdatatools.common.rfs.driver.local.LocalFileInfo
import org.com.jetbrains.bigdatatools.aws.s3.S3DriverCompatible
import org.com.jetbrains.bigdatatools.aws.s3.tasks.LocalToS3CopyTask

class LocalToS3CopyHandler : InterDriverCopyHandler {
  /**
   * The source driver instance is not compared here; only the kinds of source info and target
   * driver are checked.
   */
  override fun canHandle(fromInfo: FileInfo, toDriver: Driver): Boolean {
    return fromInfo is LocalFileInfo && toDriver is S3DriverCompatible
  }

  /**
   * Neither the export format nor the additional parameters reach LocalToS3CopyTask.
   */
  override fun buildCopyTask(fromInfo: FileInfo,
                             toPath: RfsPath,
                             toDriver: Driver,
                             exportFormat: ExportFormat?,
                             additionalParams: Map<String, Any?>): LocalToS3CopyTask {
    return LocalToS3CopyTask(fromInfo, toPath, toDriver as S3DriverCompatible)
  }

}
