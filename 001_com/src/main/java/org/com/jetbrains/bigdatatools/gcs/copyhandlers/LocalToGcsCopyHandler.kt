/*
 * Handles uploads from local files to GCS without a GCS-specific task. canHandle accepts a
 * LocalFileInfo source paired with a GcsDriver target. buildCopyTask returns the shared
 * ReadStreamToWriteStreamFsCopyTask aimed at that driver.
 */
package org.com.jetbrains.bigdatatools.gcs.copyhandlers

import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.ExportFormat
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.copyhandler.InterDriverCopyHandler
import com.jetbrains.bigdatatools.common.rfs.driver.local.LocalFileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.task.ReadStreamToWriteStreamFsCopyTask
import org.com.jetbrains.bigdatatools.gcs.GcsDriver

class LocalToGcsCopyHandler : InterDriverCopyHandler {
  override fun canHandle(fromInfo: FileInfo, toDriver: Driver) = fromInfo is LocalFileInfo && toDriver is GcsDriver

  override fun buildCopyTask(fromInfo: FileInfo,
                             toPath: RfsPath,
                             toDriver: Driver,
                             exportFormat: ExportFormat?,
                             additionalParams: Map<String, Any?>): ReadStreamToWriteStreamFsCopyTask {
    // No cast is needed, because this task takes the plain FileInfo and Driver. move = false asks
    // for a copy rather than a move, and exportFormat and additionalParams are passed through
    // unchanged.
    return ReadStreamToWriteStreamFsCopyTask(fromInfo = fromInfo,
                                             toPath = toPath,
                                             toDriver = toDriver,
                                             move = false,
                                             exportFormat = exportFormat,
                                             additionalParams = additionalParams)
  }
}
