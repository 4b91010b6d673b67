/*
 * Uploads a local file to Azure. canHandle matches when the source info is a LocalFileInfo and the
 * target driver is an AzureDriver. The task builder casts both to those types and passes them,
 * with the target path, to AzureFileUploadTask.
 */
package org.jetbrains.hdfsplugin.hdfs.drivers.copyhandler

import com.jetbrains.bigdatatools.rfs.driver.Driver
import com.jetbrains.bigdatatools.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.rfs.driver.RemoteFsTask
import com.jetbrains.bigdatatools.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.rfs.driver.copyhandler.InterDriverCopyHandlerBase
import com.jetbrains.bigdatatools.rfs.driver.local.LocalFileInfo
import org.jetbrains.hdfsplugin.hdfs.drivers.azure.AzureDriver

class LocalToAzureCopyHandler  : InterDriverCopyHandlerBase(){
  override fun canHandle(fromInfo: FileInfo, toPath: RfsPath?, toDriver: Driver, overwrite: Boolean): Boolean {
    return fromInfo is LocalFileInfo && toDriver is AzureDriver
  }

  override fun buildCopyWithoutConfirmationTask(fromInfo: FileInfo, toPath: RfsPath, toDriver: Driver, overwrite: Boolean): RemoteFsTask {
    // These casts cannot fail when canHandle has first returned true for the same arguments.
    val local = fromInfo as LocalFileInfo
    val driver = toDriver as AzureDriver
    // The overwrite argument is not forwarded to the upload task.
    return AzureFileUploadTask(local, driver, toPath)
  }
}
