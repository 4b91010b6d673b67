/*
 * Sends copies to AlibabaInternalCopyTask when the source and target use the same OSS driver,
 * forwarding the caller's extra parameters.
 */
package org.com.jetbrains.bigdatatools.alibaba.tasks

import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.ExportFormat
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.copyhandler.InterDriverCopyHandler
import org.com.jetbrains.bigdatatools.alibaba.AlibabaOssDriver
import org.com.jetbrains.bigdatatools.alibaba.AlibabaOssFileInfo

class InternalAlibabaOssCopyHandler : InterDriverCopyHandler {
  /**
   * The source's driver must equal the target driver, so copies between drivers that are not equal
   * are not handled here.
   */
  override fun canHandle(fromInfo: FileInfo, toDriver: Driver) =
    fromInfo.driver == toDriver && toDriver is AlibabaOssDriver

  override fun buildCopyTask(fromInfo: FileInfo, toPath: RfsPath, toDriver: Driver, exportFormat: ExportFormat?,
                             additionalParams: Map<String, Any?>): AlibabaInternalCopyTask {

    // canHandle guarantees the driver cast. Passing false here is what separates a plain copy from
    // the rename task, which passes true.
    return AlibabaInternalCopyTask(fromInfo as AlibabaOssFileInfo, toPath, toDriver as AlibabaOssDriver, false, additionalParams)
  }

}
