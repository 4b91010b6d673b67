/*
 * Routes copies from a Tencent COS file to the local file system. canHandle accepts only that pair
 * of source and target, and buildCopyTask hands the work to the shared
 * ReadStreamToWriteStreamFsCopyTask.
 */
package org.com.jetbrains.bigdatatools.tencent.cos.tasks

import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.ExportFormat
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.copyhandler.InterDriverCopyHandler
import com.jetbrains.bigdatatools.common.rfs.driver.local.LocalDriver
import com.jetbrains.bigdatatools.common.rfs.driver.task.ReadStreamToWriteStreamFsCopyTask
import org.com.jetbrains.bigdatatools.tencent.cos.driver.TencentCosFileInfo

class TencentCosToLocalCopyHandler : InterDriverCopyHandler {

  override fun canHandle(fromInfo: FileInfo, toDriver: Driver): Boolean {
    // Both must hold, so COS to COS or local to COS copies are left to other handlers.
    return fromInfo is TencentCosFileInfo && toDriver is LocalDriver
  }

  override fun buildCopyTask(fromInfo: FileInfo,
                             toPath: RfsPath,
                             toDriver: Driver,
                             exportFormat: ExportFormat?,
                             additionalParams: Map<String, Any?>): ReadStreamToWriteStreamFsCopyTask {
    // Passes the export format and extra parameters through unchanged and adds no COS-specific
    // options.
    return ReadStreamToWriteStreamFsCopyTask(fromInfo,
                                             toPath,
                                             toDriver,
                                             exportFormat = exportFormat,
                                             additionalParams = additionalParams)
  }
}
