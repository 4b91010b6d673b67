/*
 * Lets the copy framework route copies between two Azure drivers. canHandle accepts a pair only
 * when the source file's driver and the target driver are both AzureDriver instances, and
 * buildCopyTask then builds an AzureToAzureCopyTask for that source, target driver and path.
 */
package org.com.jetbrains.bigdatatools.azure.copyhandlers

import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.ExportFormat
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.copyhandler.InterDriverCopyHandler
import org.com.jetbrains.bigdatatools.azure.AzureDriver
import org.com.jetbrains.bigdatatools.azure.AzureFileInfo
import org.com.jetbrains.bigdatatools.azure.task.AzureToAzureCopyTask

class AzureToAzureCopyHandler : InterDriverCopyHandler {
  override fun canHandle(fromInfo: FileInfo, toDriver: Driver): Boolean {
    return fromInfo.driver is AzureDriver && toDriver is AzureDriver
  }

  override fun buildCopyTask(fromInfo: FileInfo, toPath: RfsPath, toDriver: Driver, exportFormat: ExportFormat?,
                             additionalParams: Map<String, Any?>): AzureToAzureCopyTask {
    // fromInfo is cast to AzureFileInfo and toDriver to AzureDriver, and any other type throws
    // ClassCastException. additionalParams are passed on, while exportFormat is ignored.
    return AzureToAzureCopyTask(fromInfo as AzureFileInfo, toDriver as AzureDriver, toPath, additionalParams = additionalParams)
  }
}
