/*
 * Matches any local source file with a Tencent COS target and builds a LocalToTencentCopyTask for
 * it. exportFormat and additionalParams are ignored.
 */
package org.com.jetbrains.bigdatatools.tencent.cos.tasks

import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.ExportFormat
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.copyhandler.InterDriverCopyHandler
import com.jetbrains.bigdatatools.common.rfs.driver.local.LocalFileInfo
import org.com.jetbrains.bigdatatools.tencent.cos.driver.TencentCosDriver

class LocalToTencentCosCopyHandler : InterDriverCopyHandler {
  override fun canHandle(fromInfo: FileInfo, toDriver: Driver): Boolean {
    return fromInfo is LocalFileInfo && toDriver is TencentCosDriver
  }

  override fun buildCopyTask(fromInfo: FileInfo,
                             toPath: RfsPath,
                             toDriver: Driver,
                             exportFormat: ExportFormat?,
                             additionalParams: Map<String, Any?>): LocalToTencentCopyTask {
    // The cast relies on canHandle having confirmed the driver type.
    return LocalToTencentCopyTask(fromInfo, toPath, toDriver as TencentCosDriver)
  }
}
