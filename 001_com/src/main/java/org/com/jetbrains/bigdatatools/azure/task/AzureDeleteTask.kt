/*
 * Deletes an Azure path in one of two ways. A path that is a bucket has its whole container
 * removed through the driver's client. Any other path is deleted one blob at a time, and the
 * parent is refreshed after either branch.
 */
package org.com.jetbrains.bigdatatools.azure.task

import com.intellij.openapi.progress.ProgressIndicator
import com.jetbrains.bigdatatools.common.filestorages.MultiBucketUtils
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.task.RemoteFsDeleteTask
import org.com.jetbrains.bigdatatools.azure.AzureDriver
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

class AzureDeleteTask(val driver: AzureDriver,
                      path: RfsPath) : RemoteFsDeleteTask(path) {
  override fun run(indicator: ProgressIndicator) {
    if (MultiBucketUtils.isBucket(path)) {
      driver.client.deleteBlobContainer(MultiBucketUtils.getBucketName(path))
      refreshParent(driver)
      // Returns early so the per-blob loop below never runs for a deleted container.
      return
    }

    val azure = driver.getContainerClient(MultiBucketUtils.getBucketName(path))

    // The index is zero-based, so the progress text shows ind + 1 and the first blob is reported
    // as 1.
    driver.requestBlobsIterable(path).forEachIndexed { ind, blob ->
      indicator.text2 = HdfsMessagesBundle.message("azure.rename.text2.indicator.deleting", ind + 1, blob.name)
      azure.getBlobClient(blob.name).delete()
    }
    refreshParent(driver)
  }
}
