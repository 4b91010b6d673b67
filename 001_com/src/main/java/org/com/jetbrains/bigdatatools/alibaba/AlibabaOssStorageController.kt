/*
 * Connects the generic cloud versioning logic to OSS through the driver's client. It reads a
 * bucket's versioning status, lists one object's versions a page at a time, deletes single
 * versions and wraps versions as file infos. Paging state travels between calls as one string
 * marker that doGetVersions both builds and parses.
 */
package org.com.jetbrains.bigdatatools.alibaba

import com.aliyun.oss.OSSException
import com.aliyun.oss.model.DeleteVersionRequest
import com.aliyun.oss.model.ListVersionsRequest
import com.jetbrains.bigdatatools.common.filestorages.MultiBucketUtils
import com.jetbrains.bigdatatools.common.filestorages.storage.RfsObjectInfo
import com.jetbrains.bigdatatools.common.filestorages.storage.RfsObjectVersionBatch
import com.jetbrains.bigdatatools.common.filestorages.storage.version.CloudStorageController
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath

@Suppress("DEPRECATION")
class AlibabaOssStorageController(val driver: AlibabaOssDriver) : CloudStorageController() {
  /**
   * Only "Enabled" counts, so "Suspended" and the "Off" fallback below both read as unversioned.
   */
  override fun isBucketStatusVersioned(status: String): Boolean = status == "Enabled"

  override fun doLoadBucketVersionStatus(bucket: String): String {
    return try {
      // A null result or a null status both become "Off".
      driver.client.getBucketVersioning(bucket)?.status ?: "Off"
    }
    catch (t: OSSException) {
      // This error code also means "Off"; any other OSS error reaches the caller.
      if (t.errorCode == "InvalidResponse")
        "Off"
      else
        throw t
    }
  }


  override fun doGetVersions(rfsPath: RfsPath,
                             marker: String?,
                             limit: Int): RfsObjectVersionBatch {
    val bucketName = MultiBucketUtils.getBucketName(rfsPath)
    val key = MultiBucketUtils.getKey(rfsPath)

    // Marker has the form "keyId@versionId"
    val keyId = marker?.substringBeforeLast("@")
    // Splitting at the last "@" keeps any "@" inside the key, so "a@b/c@v1" gives key "a@b/c" and
    // version "v1". A marker with no "@" yields the whole string for both parts.
    val versionId = marker?.substringAfterLast("@")

    // The key goes in as the listing prefix, so the results can include other keys that start with
    // it.
    val listVersionsRequest = ListVersionsRequest(bucketName, key, keyId, versionId, null, limit)
    val listing = driver.client.listVersions(listVersionsRequest) ?: return RfsObjectVersionBatch.empty(rfsPath)

    // Keys that are not exactly equal are dropped after the page limit is applied. A page can
    // therefore hold fewer than limit versions, or none, while a next marker still exists.
    val versions = listing.versionSummaries?.filter { it.key == key }?.map {
      RfsObjectInfo(bucketName = it.bucketName,
                    key = it.key,
                    size = it.size,
                    modified = it.lastModified,
                    owner = it.owner?.displayName,
                    storageClass = it.storageClass,
                    eTag = it.eTag,
                    versionId = it.versionId)
    }
                   ?: emptyList()

    val nextKeyId = listing.nextKeyMarker
    val nextVersionId = listing.nextVersionIdMarker
    // Both parts must be present to continue. For example, "a/b" and "v7" become "a/b@v7", which
    // the split above parses back on the next call.
    val nextMarker = if (nextKeyId != null && nextVersionId != null)
      "$nextKeyId@$nextVersionId"
    else
      null
    return RfsObjectVersionBatch(rfsPath, versions, isVersioningSupport = true, nextBatchId = nextMarker)
  }

  override fun deleteVersion(objectVersion: RfsObjectInfo) {
    val request = DeleteVersionRequest(objectVersion.bucketName, objectVersion.key, objectVersion.versionId)
    // Returns nothing; failures from the client propagate.
    driver.client.deleteVersion(request)
  }

  override fun shouldForceCalculateBucketVersioning() = false

  override fun createVersionFileInfo(rfsPath: RfsPath, versionInfo: RfsObjectInfo): AlibabaOssFileInfo {
    return AlibabaOssFileInfo.createObjectFileInfo(driver, rfsPath, versionInfo)
  }

  override fun getOrLoadBucketRegion(bucket: String): String {
    // Every bucket reports the region from the connection settings, so no request is made per
    // bucket.
    return driver.connectionData.region
  }
}
