/*
 * Adapts the shared cloud version-history logic to a Tencent COS client held by the driver,
 * overriding the hooks of CloudStorageController. doGetVersions lists one page of versions for a
 * single key and packs the next page position into a "keyId@versionId" marker, which it parses
 * again on the following call. Versioning status, deletion and region come from the driver's
 * client and connection data.
 */
package org.com.jetbrains.bigdatatools.tencent.cos.driver

import com.jetbrains.bigdatatools.common.filestorages.MultiBucketUtils
import com.jetbrains.bigdatatools.common.filestorages.storage.RfsObjectInfo
import com.jetbrains.bigdatatools.common.filestorages.storage.RfsObjectVersionBatch
import com.jetbrains.bigdatatools.common.filestorages.storage.version.CloudStorageController
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.qcloud.cos.model.DeleteVersionRequest
import com.qcloud.cos.model.ListVersionsRequest

class TencentCosStorageController(val driver: TencentCosDriver) : CloudStorageController() {

  /**
   * Only the exact string "Enabled" counts as versioned; any other status returns false.
   */
  override fun isBucketStatusVersioned(status: String): Boolean {
    return status == "Enabled"
  }

  override fun doLoadBucketVersionStatus(bucket: String): String {
    return driver.client.getBucketVersioningConfiguration(bucket).status
  }

  override fun doGetVersions(rfsPath: RfsPath, marker: String?, limit: Int): RfsObjectVersionBatch {
    val bucketName = MultiBucketUtils.getBucketName(rfsPath)
    val key = MultiBucketUtils.getKey(rfsPath)

    // The marker has the form "keyId@versionId"
    val keyId = marker?.substringBeforeLast("@")
    // keyId is the text before the last "@" and versionId the text after the last one; a null
    // marker leaves both null, and a marker without "@" yields the whole marker for both.
    val versionId = marker?.substringAfterLast("@")

    val request = ListVersionsRequest(bucketName, key, keyId, versionId, null, limit)

    val listVersions = driver.client.listVersions(request) ?: return RfsObjectVersionBatch.empty(rfsPath)
    // A listing for this key can also return other keys that start with it, such as "a.txt.bak"
    // for "a.txt", so only exact key matches are kept.
    val versions = listVersions.versionSummaries
                     ?.filter { it.key == key }
                     ?.map {
                       RfsObjectInfo(it.bucketName, it.key, it.size, it.lastModified, it.owner?.displayName, it.storageClass, it.eTag, it.versionId)
                     } ?: emptyList()

    val nextKeyId = listVersions.nextKeyMarker
    val nextVersionId = listVersions.nextVersionIdMarker
    // Both next markers must be present to continue; key "a.txt" and version "v2" give "a.txt@v2",
    // while a missing one yields null and ends paging.
    val nextMarker = if (nextKeyId != null && nextVersionId != null) "${nextKeyId}@${nextVersionId}" else null

    return RfsObjectVersionBatch(rfsPath, versions, true, nextMarker)
  }

  override fun deleteVersion(objectVersion: RfsObjectInfo) {
    val request = DeleteVersionRequest(objectVersion.bucketName, objectVersion.key, objectVersion.versionId)
    driver.client.deleteVersion(request)
  }

  override fun shouldForceCalculateBucketVersioning(): Boolean {
    // Comparing with true makes a null setting count as false.
    return driver.connectionData.showVersions == true
  }

  override fun createVersionFileInfo(rfsPath: RfsPath, versionInfo: RfsObjectInfo): TencentCosFileInfo {
    return TencentCosFileInfo.createObjectFileInfo(driver, rfsPath, versionInfo)
  }

  override fun getOrLoadBucketRegion(bucket: String): String {
    // The region always comes from the connection data, whatever bucket is passed.
    return driver.connectionData.region
  }
}
