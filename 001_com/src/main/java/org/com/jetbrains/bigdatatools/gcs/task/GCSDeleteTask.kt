/*
 * Deletes either a whole bucket or every blob under a path, then refreshes the parent node through
 * the driver. Progress is indeterminate, and each blob's name is shown as the detail text.
 */
package org.com.jetbrains.bigdatatools.gcs.task

import com.google.cloud.storage.Storage
import com.intellij.openapi.progress.ProgressIndicator
import com.jetbrains.bigdatatools.common.filestorages.MultiBucketUtils
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.task.RemoteFsDeleteTask
import org.com.jetbrains.bigdatatools.gcs.GcsDriver
import org.com.jetbrains.bigdatatools.gcs.GcsUtils
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

class GCSDeleteTask(val driver: GcsDriver, path: RfsPath)
  : RemoteFsDeleteTask(path) {
  override fun run(indicator: ProgressIndicator) {
    indicator.isIndeterminate = true

    if (MultiBucketUtils.isBucket(path)) {
      // If the bucket cannot be found, the task returns early and also skips the parent refresh.
      val bucket = driver.gcs.get(MultiBucketUtils.getBucketName(path)) ?: return
      bucket.delete()
    } else GcsUtils.processBlobs(driver, path, true, listOf(Storage.BlobField.NAME)) {
      it.forEach { blob ->
        indicator.text2 = HdfsMessagesBundle.message("gcs.progress.details.deleting", blob.name)
        blob.delete()
      }
      !indicator.isCanceled
    }
    refreshParent(driver)
  }
}
