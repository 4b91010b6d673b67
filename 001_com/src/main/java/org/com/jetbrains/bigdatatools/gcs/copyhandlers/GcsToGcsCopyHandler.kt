/*
 * Chooses a GCS-to-GCS copy when both the source info and the target driver are GCS types, and
 * builds a GcsToGcsCopyTask for that pair. buildCopyTask casts without checking, so it relies on
 * canHandle having passed first.
 */
package org.com.jetbrains.bigdatatools.gcs.copyhandlers

import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.ExportFormat
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.copyhandler.InterDriverCopyHandler
import org.com.jetbrains.bigdatatools.gcs.GcsDriver
import org.com.jetbrains.bigdatatools.gcs.GcsFileInfo
import org.com.jetbrains.bigdatatools.gcs.task.GcsToGcsCopyTask

class GcsToGcsCopyHandler : InterDriverCopyHandler {
  override fun canHandle(fromInfo: FileInfo, toDriver: Driver) = fromInfo is GcsFileInfo && toDriver is GcsDriver

  override fun buildCopyTask(fromInfo: FileInfo,
                             toPath: RfsPath,
                             toDriver: Driver,
                             exportFormat: ExportFormat?,
                             additionalParams: Map<String, Any?>): GcsToGcsCopyTask {
    // exportFormat is dropped. Only the source, the driver, the path and the extra params reach
    // the task.
    return GcsToGcsCopyTask(fromInfo as GcsFileInfo,
                            toDriver as GcsDriver,
                            toPath,
                            additionalParams = additionalParams)
  }
}
