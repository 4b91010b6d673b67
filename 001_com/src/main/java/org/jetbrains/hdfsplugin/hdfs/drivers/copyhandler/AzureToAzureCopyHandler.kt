/*
 * Copies blobs between two Azure drivers using server-side copy, so no data passes through the
 * local machine. canHandle picks this handler when both sides are Azure. The built task lists
 * every blob under the source path and copies each one in turn to the matching path under toPath.
 */
package org.jetbrains.hdfsplugin.hdfs.drivers.copyhandler

import com.intellij.openapi.progress.ProgressIndicator
import com.jetbrains.bigdatatools.rfs.driver.Driver
import com.jetbrains.bigdatatools.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.rfs.driver.RemoteFsCopyTask
import com.jetbrains.bigdatatools.rfs.driver.RemoteFsTask
import com.jetbrains.bigdatatools.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.rfs.driver.copyhandler.InterDriverCopyHandlerBase
import org.jetbrains.hdfsplugin.hdfs.drivers.azure.AzureDriver
import org.jetbrains.hdfsplugin.hdfs.drivers.azure.AzureFileInfo
import java.time.Duration

class AzureToAzureCopyHandler  : InterDriverCopyHandlerBase() {
    /**
     * Only the driver types are checked; toPath and overwrite do not affect the choice.
     */
    override fun canHandle(fromInfo: FileInfo, toPath: RfsPath?, toDriver: Driver, overwrite: Boolean): Boolean {
        return fromInfo.driver is AzureDriver && toDriver is AzureDriver
    }

    override fun buildCopyWithoutConfirmationTask(fromInfo: FileInfo, toPath: RfsPath, toDriver: Driver,
                                                  overwrite: Boolean): RemoteFsTask {
        // This is stricter than canHandle, because it also requires an AzureFileInfo; an Azure
        // driver paired with any other FileInfo throws here.
        if (toDriver !is AzureDriver || fromInfo !is AzureFileInfo)
            throw IllegalArgumentException()

        val fromDriver = fromInfo.driver
        val sourcePath = fromInfo.path
        return object : RemoteFsCopyTask(fromDriver, sourcePath, toDriver, toPath, overwrite) {
            override fun run(indicator: ProgressIndicator) {
                // Indeterminate because the number of blobs is not known before listing.
                indicator.isIndeterminate = true
                indicator.text = "Copying in progress"

                fromDriver.listChildBlobs(sourcePath).forEach {
                    val newPath = it.replacePrefix(sourcePath.nameCount, toPath)
                    indicator.text2 = "Copying $it to $newPath"

                    val sourceUrl = fromDriver.azure.getBlobClient(fromDriver.blobName(it)).blobUrl
                    // The destination fetches from the source blob's URL. beginCopy polls every
                    // two seconds and waitForCompletion blocks, so blobs copy one at a time, and a
                    // failure stops the remaining blobs.
                    toDriver.azure.getBlobClient(toDriver.blobName(newPath)).beginCopy(sourceUrl, Duration.ofSeconds(2)).waitForCompletion()
                }
            }
        }
    }
}
