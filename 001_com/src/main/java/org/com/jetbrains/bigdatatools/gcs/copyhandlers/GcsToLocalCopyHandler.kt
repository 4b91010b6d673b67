/*
 * Handles downloads from GCS to the local file system. canHandle accepts a GcsFileInfo source
 * paired with a LocalDriver target. buildCopyTask turns that pair into a GcsToLocalCopyTask.
 */
package org.com.jetbrains.bigdatatools.gcs.copyhandlers

import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.ExportFormat
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.copyhandler.InterDriverCopyHandler
import com.jetbrains.bigdatatools.common.rfs.driver.local.LocalDriver
import com.jetbrains.bigdatatools.common.rfs.driver.task.RfsCopyMoveTask
import org.com.jetbrains.bigdatatools.gcs.GcsFileInfo
import org.com.jetbrains.bigdatatools.gcs.task.GcsToLocalCopyTask

class GcsToLocalCopyHandler : InterDriverCopyHandler {
  override fun canHandle(fromInfo: FileInfo, toDriver: Driver) = fromInfo is GcsFileInfo
                                                                 && toDriver is LocalDriver

  override fun buildCopyTask(fromInfo: FileInfo,
                             toPath: RfsPath,
                             toDriver: Driver,
                             exportFormat: ExportFormat?,
                             additionalParams: Map<String, Any?>): RfsCopyMoveTask {
    // The types are checked again here instead of cast, so a mismatched pair fails with
    // IllegalArgumentException rather than ClassCastException. exportFormat and additionalParams
    // are ignored.
    if (fromInfo is GcsFileInfo && toDriver is LocalDriver) {
      return GcsToLocalCopyTask(fromInfo,
                                toDriver,
                                toPath)
    }
    throw IllegalArgumentException()
  }
}
