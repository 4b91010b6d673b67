/*
 * Deletes a path on Alibaba OSS using one of four strategies, picked by what the path is: a whole
 * bucket, a single object, a directory in a hierarchical namespace, or a flat key prefix. run
 * takes the first case that matches, in that order, and then refreshes the parent through the
 * driver. The directory and prefix strategies are paged loops that show a running deleted count as
 * the indicator's secondary text. Only the prefix loop checks for cancellation.
 */
package org.com.jetbrains.bigdatatools.alibaba.tasks

import com.aliyun.oss.OSS
import com.aliyun.oss.model.DeleteDirectoryRequest
import com.aliyun.oss.model.DeleteObjectsRequest
import com.aliyun.oss.model.ListObjectsRequest
import com.aliyun.oss.model.ObjectListing
import com.intellij.openapi.progress.ProgressIndicator
import com.jetbrains.bigdatatools.common.filestorages.MultiBucketUtils
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.task.RemoteFsDeleteTask
import org.com.jetbrains.bigdatatools.alibaba.AlibabaOssDriver
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

class AlibabaOssDeleteTask(private val driver: AlibabaOssDriver,
                           path: RfsPath) : RemoteFsDeleteTask(path) {
  /**
   * The order of the branches matters: a bucket path is tested before isFile, and the hierarchical
   * check comes before the fallback that lists keys by prefix.
   */
  override fun run(indicator: ProgressIndicator) {
    val client = driver.client
    when {
      MultiBucketUtils.isBucket(path) -> deleteBucket(indicator, client)
      path.isFile -> deleteSimpleFile(indicator, client)
      driver.isInHierarchical(path) -> deleteDir(indicator, client)
      else -> deleteObjects(indicator)
    }
    // This runs after every branch, including an early return on cancellation in deleteObjects, so
    // the parent is refreshed after a partial delete too.
    refreshParent(driver)
  }

  private fun deleteBucket(indicator: ProgressIndicator,
                           client: OSS) {
    indicator.text = HdfsMessagesBundle.message("alibaba.task.delete.bucket.text", MultiBucketUtils.getBucketName(path))
    client.deleteBucket(MultiBucketUtils.getBucketName(path))
  }

  private fun deleteSimpleFile(indicator: ProgressIndicator,
                               client: OSS) {
    indicator.text = HdfsMessagesBundle.message("alibaba.task.delete.file.text", path.stringRepresentation())
    // The object key comes from driver.keyFromPath, and the bucket comes from the same path.
    client.deleteObject(DeleteDirectoryRequest(MultiBucketUtils.getBucketName(path), driver.keyFromPath(path)))
  }

  private fun deleteDir(indicator: ProgressIndicator,
                        client: OSS) {
    indicator.text = HdfsMessagesBundle.message("alibaba.task.delete.directory.text", path.stringRepresentation())

    var totalDeleted = 0
    // The trailing slash is removed, so a key such as "a/b/" is sent as "a/b".
    val dirPath = driver.keyFromPath(path).removeSuffix("/")
    var nextToken: String? = null
    do {
      indicator.text2 = HdfsMessagesBundle.message("alibaba.task.delete.directory.text2", totalDeleted)
      // The true argument asks for a recursive delete. nextToken is null on the first call.
      val deleteDirectoryRequest = DeleteDirectoryRequest(MultiBucketUtils.getBucketName(path), dirPath, true, nextToken)

      val deleteDirResult = client.deleteDirectory(deleteDirectoryRequest)
      // Each call deletes one batch and returns a token while more remain, so the loop runs until
      // the token is null. The progress text shows the count from before the current call.
      nextToken = deleteDirResult.nextDeleteToken
      totalDeleted += deleteDirResult.deleteNumber
    }
    while (nextToken != null)

  }

  private fun deleteObjects(indicator: ProgressIndicator) {
    indicator.text = HdfsMessagesBundle.message("alibaba.task.delete.directory.text", path.stringRepresentation())

    var totalDeleted = 0
    val bucketName = MultiBucketUtils.getBucketName(path)
    val prefix = driver.keyFromPath(path)

    val ossClient = driver.client
    var nextMarker: String? = null
    var objectListing: ObjectListing? = null
    do {
      if (indicator.isCanceled)
        return

      indicator.text2 = HdfsMessagesBundle.message("alibaba.task.delete.directory.text2", totalDeleted)
      // A null marker starts the listing at the first key. Later pages resume from the previous
      // page's nextMarker.
      val listObjectsRequest = ListObjectsRequest(bucketName).withPrefix(prefix).withMarker(nextMarker)
      objectListing = ossClient.listObjects(listObjectsRequest)

      nextMarker = objectListing.nextMarker
      // An empty page skips deletion. In a do-while, continue jumps to the while condition, so the
      // loop ends unless the listing is truncated.
      if (objectListing.objectSummaries.size == 0)
        continue

      val keys = objectListing.objectSummaries.map { it.key }

      // Cancellation is checked again between listing and deleting, so a task cancelled at this
      // point sends no further delete.
      if (indicator.isCanceled) return

      // Quiet mode asks the service to leave per-key success entries out of the response. The
      // count added is the number of keys sent.
      val deleteObjectsRequest = DeleteObjectsRequest(bucketName).withKeys(keys).withQuiet(true)
      ossClient.deleteObjects(deleteObjectsRequest)
      totalDeleted += keys.size
    }
    // The loop continues only while the service reports the listing as truncated.
    while (objectListing?.isTruncated == true)
  }
}
