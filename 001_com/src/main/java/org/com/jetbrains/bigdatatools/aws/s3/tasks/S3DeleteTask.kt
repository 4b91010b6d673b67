/*
 * Deletes an S3 path in one of three ways: a whole bucket, a single object, or every object under
 * a prefix in batches. Each batch is sent as one multi-object delete request. After any of the
 * three paths the parent listing is refreshed.
 */
package org.com.jetbrains.bigdatatools.aws.s3.tasks

import com.intellij.openapi.progress.ProgressIndicator
import com.jetbrains.bigdatatools.common.filestorages.MultiBucketUtils
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.task.RemoteFsDeleteTask
import org.com.jetbrains.bigdatatools.aws.s3.S3DriverCompatible
import org.com.jetbrains.bigdatatools.aws.s3.S3Utils
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle
import software.amazon.awssdk.services.s3.S3Client
import software.amazon.awssdk.services.s3.model.Delete
import software.amazon.awssdk.services.s3.model.DeleteBucketRequest
import software.amazon.awssdk.services.s3.model.DeleteObjectsRequest
import software.amazon.awssdk.services.s3.model.ObjectIdentifier

class S3DeleteTask(private val driver: S3DriverCompatible,
                   path: RfsPath) : RemoteFsDeleteTask(path) {

  /**
   * The bucket check comes first, so a bucket path never reaches the file or prefix branches.
   */
  override fun run(indicator: ProgressIndicator) {
    val client = driver.getClientForPath(path)
    if (MultiBucketUtils.isBucket(path)) {
      deleteBucket(indicator, client)
    }
    else if (path.isFile) {
      // A path with no bucket passes an empty bucket name through to deleteSimpleFile.
      S3Utils.deleteSimpleFile(driver, driver.bucketFromPath(path) ?: "", driver.keyFromPath(path))
    }
    else {
      deleteObjects(indicator)
    }
    refreshParent(driver)
  }

  private fun deleteBucket(indicator: ProgressIndicator,
                           client: S3Client) {
    indicator.text = HdfsMessagesBundle.message("alibaba.task.delete.bucket.text", MultiBucketUtils.getBucketName(path))
    // Only the bucket itself is removed here; no objects are deleted first.
    client.deleteBucket(DeleteBucketRequest.builder().bucket(MultiBucketUtils.getBucketName(path)).build())
  }

  private fun deleteObjects(indicator: ProgressIndicator) {
    indicator.text = HdfsMessagesBundle.message("alibaba.task.delete.directory.text", path.stringRepresentation())
    val client = driver.getClientForPath(path)

    // The count shown in text2 is the total before the current batch; after batches of 1000 and
    // 400, the third batch shows 1400.
    var totalDeleted = 0
    S3Utils.processObjectsBatches(driver, path) { objectSummaries ->
      indicator.text2 = HdfsMessagesBundle.message("alibaba.task.delete.directory.text2", totalDeleted)

      if (objectSummaries.isEmpty()) {
        // An empty batch sends no request and only reports whether the task was cancelled.
        return@processObjectsBatches !indicator.isCanceled
      }

      // All keys of the batch go into one DeleteObjectsRequest rather than one call per key.
      val keys = objectSummaries.map { it.key }
      val objects = Delete.builder().objects(keys.map {
        ObjectIdentifier.builder().key(it).build()
      }).build()

      val deleteObjectRequest = DeleteObjectsRequest.builder().bucket(MultiBucketUtils.getBucketName(path)).delete(objects).build()

      client.deleteObjects(deleteObjectRequest)

      totalDeleted += objectSummaries.size
      // The lambda's result is false once the indicator is cancelled, and that value is handed
      // back to processObjectsBatches.
      !indicator.isCanceled
    }
  }
}
