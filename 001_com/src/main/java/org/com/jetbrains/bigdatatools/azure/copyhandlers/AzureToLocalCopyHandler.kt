/*
 * Lets the copy framework route copies from Azure to the local file system. canHandle accepts a
 * pair when the source is an AzureFileInfo and the target is a LocalDriver, and buildCopyTask
 * turns that pair and the target path into an AzureToLocalCopyTask.
 */
package org.com.jetbrains.bigdatatools.azure.copyhandlers

import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.ExportFormat
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.copyhandler.InterDriverCopyHandler
import com.jetbrains.bigdatatools.common.rfs.driver.local.LocalDriver
import org.com.jetbrains.bigdatatools.azure.AzureFileInfo
import org.com.jetbrains.bigdatatools.azure.task.AzureToLocalCopyTask

class AzureToLocalCopyHandler : InterDriverCopyHandler {
  override fun canHandle(fromInfo: FileInfo, toDriver: Driver): Boolean {
    return fromInfo is AzureFileInfo && toDriver is LocalDriver
  }

  override fun buildCopyTask(fromInfo: FileInfo, toPath: RfsPath, toDriver: Driver, exportFormat: ExportFormat?,
                             additionalParams: Map<String, Any?>): AzureToLocalCopyTask {
    // exportFormat and additionalParams are not forwarded, so the task gets only the source, the
    // local driver and the target path. The casts match the types canHandle checked.
    return AzureToLocalCopyTask(fromInfo as AzureFileInfo, toDriver as LocalDriver, toPath)
  }
}
