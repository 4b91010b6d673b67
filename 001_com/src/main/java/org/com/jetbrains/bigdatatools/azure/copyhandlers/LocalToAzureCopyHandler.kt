/*
 * Lets the copy framework route copies from the local file system into Azure. canHandle accepts a
 * pair when the source is a LocalFileInfo and the target is an AzureDriver, and buildCopyTask
 * builds a LocalToAzureTask for that source, driver and target path.
 */
package org.com.jetbrains.bigdatatools.azure.copyhandlers

import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.ExportFormat
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.copyhandler.InterDriverCopyHandler
import com.jetbrains.bigdatatools.common.rfs.driver.local.LocalFileInfo
import org.com.jetbrains.bigdatatools.azure.AzureDriver
import org.com.jetbrains.bigdatatools.azure.task.LocalToAzureTask

class LocalToAzureCopyHandler : InterDriverCopyHandler {
  override fun canHandle(fromInfo: FileInfo, toDriver: Driver): Boolean {
    return fromInfo is LocalFileInfo && toDriver is AzureDriver
  }

  override fun buildCopyTask(fromInfo: FileInfo, toPath: RfsPath, toDriver: Driver, exportFormat: ExportFormat?,
                             additionalParams: Map<String, Any?>): LocalToAzureTask {
    // exportFormat and additionalParams are dropped, and the task always receives false as its
    // last argument. The casts match the types canHandle checked.
    return LocalToAzureTask(fromInfo as LocalFileInfo, toDriver as AzureDriver, toPath, false)
  }
}
