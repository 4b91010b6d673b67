/*
 * Deletes a whole bucket, a single object, or every object listed under the path's key prefix,
 * choosing by the shape of the path, and then refreshes the parent in the driver. Directory
 * deletion pages through the listing with a marker and removes each page with one batch request,
 * stopping early when the indicator is cancelled.
 */
package org.com.jetbrains.bigdatatools.tencent.cos.tasks

import com.intellij.openapi.progress.ProgressIndicator
import com.jetbrains.bigdatatools.common.filestorages.MultiBucketUtils.getBucketName
import com.jetbrains.bigdatatools.common.filestorages.MultiBucketUtils.isBucket
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.task.RemoteFsDeleteTask
import com.qcloud.cos.COSClient
import com.qcloud.cos.model.DeleteObjectRequest
import com.qcloud.cos.model.DeleteObjectsRequest
import com.qcloud.cos.model.ListObjectsRequest
import com.qcloud.cos.model.ObjectListing
import org.com.jetbrains.bigdatatools.tencent.cos.driver.TencentCosDriver
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

class TencentCosDeleteTask(private val driver: TencentCosDriver, path: RfsPath) : RemoteFsDeleteTask(path) {
  override fun run(indicator: ProgressIndicator) {
    val client = driver.client
    // The bucket test comes first, so a bucket path never reaches the file or prefix branches.
    if (isBucket(path)) deleteBucket(indicator, client)
    else if (path.isFile) deleteSimpleFile(indicator, client)
    else deleteObjects(indicator)
    refreshParent(driver)
  }

  private fun deleteBucket(indicator: ProgressIndicator, client: COSClient) {
    indicator.text = HdfsMessagesBundle.message("alibaba.task.delete.bucket.text", getBucketName(path))

    client.deleteBucket(getBucketName(path))
  }

  private fun deleteSimpleFile(indicator: ProgressIndicator, client: COSClient) {
    indicator.text = HdfsMessagesBundle.message("alibaba.task.delete.file.text", path.stringRepresentation())
    client.deleteObject(DeleteObjectRequest(getBucketName(path), driver.keyFromPath(path)))
  }

  private fun deleteObjects(indicator: ProgressIndicator) {
    indicator.text = HdfsMessagesBundle.message("alibaba.task.delete.directory.text", path.stringRepresentation())
    var totalDeleted = 0

    val bucketName = getBucketName(path)
    val prefix = driver.keyFromPath(path)
    val ossClient = driver.client
    var nextMarker: String? = null
    var objectListing: ObjectListing? = null


    // Each pass lists one page starting after nextMarker, and the loop repeats while the listing
    // reports more results.
    do {
      // Cancellation is checked before listing and again before deleting, so a page can be listed
      // and then left undeleted when the user cancels.
      if (indicator.isCanceled) break
      indicator.text2 = HdfsMessagesBundle.message("alibaba.task.delete.directory.text2", totalDeleted)
      val listObjectsRequest = ListObjectsRequest().withBucketName(bucketName).withPrefix(prefix).withMarker(nextMarker)

      // 列出文件
      objectListing = ossClient.listObjects(listObjectsRequest)
      nextMarker = objectListing.nextMarker

      // Inside do-while, continue jumps to the loop condition, so an empty but truncated page
      // still moves on to the next marker.
      if (objectListing.objectSummaries.size == 0) {
        continue
      }

      val objectSummaries = objectListing.objectSummaries
      val keys = objectSummaries.map { it.key }.toTypedArray()

      if (indicator.isCanceled) break
      // 批量删除文件
      val deleteObjectsRequest = DeleteObjectsRequest(bucketName).withKeys(*keys).withQuiet(true)
      ossClient.deleteObjects(deleteObjectsRequest)
      // The count covers keys submitted for deletion, and it is shown in text2 at the start of the
      // next pass.
      totalDeleted += keys.size
    }
    while (objectListing != null && objectListing.isTruncated)

  }
}
