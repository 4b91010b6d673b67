/*
 * Handles S3 bucket versioning. It reads a bucket's versioning status, pages through one object's
 * versions, deletes a single version and builds file info for a version. Each request obtains the
 * bucket's client from the driver through getClientForBucket. Bucket regions are resolved through
 * a loading cache keyed by bucket name. Version paging packs the S3 key marker and version-id
 * marker into one string that callers pass back for the next page.
 */
package org.com.jetbrains.bigdatatools.aws.s3

import com.google.common.cache.CacheBuilder
import com.google.common.cache.CacheLoader
import com.google.common.cache.LoadingCache
import com.jetbrains.bigdatatools.common.filestorages.MultiBucketUtils
import com.jetbrains.bigdatatools.common.filestorages.storage.RfsObjectInfo
import com.jetbrains.bigdatatools.common.filestorages.storage.RfsObjectVersionBatch
import com.jetbrains.bigdatatools.common.filestorages.storage.version.CloudStorageController
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import software.amazon.awssdk.services.s3.model.BucketVersioningStatus
import software.amazon.awssdk.services.s3.model.DeleteObjectRequest
import software.amazon.awssdk.services.s3.model.GetBucketVersioningRequest
import software.amazon.awssdk.services.s3.model.ListObjectVersionsRequest

class S3StorageController(val driver: S3DriverCompatible) : CloudStorageController() {
  /**
   * Holds up to 10,000 bucket-to-region entries; on a miss the loader asks the driver, and a
   * loader failure surfaces from get wrapped in Guava's execution exceptions.
   */
  private val cachedRegions: LoadingCache<String, String> = CacheBuilder
    .newBuilder()
    .maximumSize(10_000)
    .concurrencyLevel(8)
    .build(
      object : CacheLoader<String, String>() {
        override fun load(key: String): String {
          return driver.loadBucketRegion(key)
        }
      }
    )

  override fun isBucketStatusVersioned(status: String): Boolean {
    // Only the Enabled status counts as versioned; Suspended and Disabled both give false.
    return status == BucketVersioningStatus.ENABLED.toString()
  }

  override fun doLoadBucketVersionStatus(bucket: String): String {
    val request = GetBucketVersioningRequest.builder().bucket(bucket).build()
    val versioningResponse = driver.getClientForBucket(bucket).getBucketVersioning(request)
    // A null response maps to Disabled, which isBucketStatusVersioned treats as unversioned.
    return versioningResponse?.statusAsString() ?: "Disabled"
  }

  override fun doGetVersions(rfsPath: RfsPath, marker: String?, limit: Int): RfsObjectVersionBatch {
    val bucketName: String = MultiBucketUtils.getBucketName(rfsPath)
    val key: String = MultiBucketUtils.getKey(rfsPath)

    // The marker is "<key>@<versionId>"; the key itself may contain '@'
    val keyMarker = marker?.substringBeforeLast("@")
    val versionMarker = marker?.substringAfterLast("@")

    // Listing by prefix also returns longer keys sharing that prefix, and they count toward
    // maxKeys, so a page can hold fewer than limit matching versions.
    val request = ListObjectVersionsRequest
      .builder()
      .bucket(bucketName)
      .prefix(key)
      .maxKeys(limit)
      .versionIdMarker(versionMarker)
      .keyMarker(keyMarker)
      .build()

    val response = driver.getClientForBucket(bucketName).listObjectVersions(request)

    // Keeps only exact key matches, dropping for example versions of "data.csv.bak" when the key
    // is "data.csv".
    val versions = response.versions().filter { it.key() == key }.map { S3Utils.s3VersionToRfsObject(bucketName, it) }
    val nextVersionIdMarker = response.nextVersionIdMarker()
    val nextKeyIdMarker = response.nextKeyMarker()
    // A continuation marker is built only when S3 returns both next markers; otherwise the batch
    // carries null.
    val nextMarker = if (nextKeyIdMarker != null && nextVersionIdMarker != null) "$nextKeyIdMarker@$nextVersionIdMarker" else null
    return RfsObjectVersionBatch(rfsPath, versions, true, nextMarker)
  }

  override fun deleteVersion(objectVersion: RfsObjectInfo) {
    val bucketName = objectVersion.bucketName
    val client = driver.getClientForBucket(bucketName)
    val request = DeleteObjectRequest
      .builder()
      .bucket(bucketName)
      .key(objectVersion.key)
      .versionId(objectVersion.versionId)
      .build()
    client.deleteObject(request)
  }

  override fun shouldForceCalculateBucketVersioning(): Boolean = false

  override fun createVersionFileInfo(rfsPath: RfsPath, versionInfo: RfsObjectInfo): S3FileInfo =
    S3FileInfo.createObjectFileInfo(driver, rfsPath, versionInfo)

  override fun getOrLoadBucketRegion(bucket: String): String {
    // Served from cachedRegions, so repeated calls for one bucket reuse the first loaded region
    // until it is evicted.
    return cachedRegions.get(bucket)
  }
}
