/*
 * Helpers shared by the S3 driver code: joining a bucket and key into one path string, finding a
 * bucket's region, paging through object listings, deleting one object, and turning SDK object and
 * version records into RfsObjectInfo. Region lookup first reads the region header from a HEAD
 * bucket reply, even a failed one, and falls back to the bucket-location call only when that
 * header is absent. Listing gets its client, bucket and key prefix from the driver, then hands
 * each page to a callback whose result decides whether the next page is fetched.
 */
package org.com.jetbrains.bigdatatools.aws.s3

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.bigdatatools.common.filestorages.MultiBucketUtils
import com.jetbrains.bigdatatools.common.filestorages.storage.RfsObjectInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import software.amazon.awssdk.http.SdkHttpResponse
import software.amazon.awssdk.services.s3.S3Client
import software.amazon.awssdk.services.s3.model.DeleteObjectRequest
import software.amazon.awssdk.services.s3.model.HeadBucketRequest
import software.amazon.awssdk.services.s3.model.ListObjectsV2Request
import software.amazon.awssdk.services.s3.model.ObjectVersion
import software.amazon.awssdk.services.s3.model.S3Exception
import software.amazon.awssdk.services.s3.model.S3Object
import java.util.Date

object S3Utils {
  /**
   * A blank bucket gives an empty path whatever the key, and a blank key gives the bucket alone;
   * for example ("logs", "") gives "logs" and ("logs", "a/b.txt") gives "logs/a/b.txt".
   */
  fun generateFullPath(bucketName: String, key: String): String = when {
    bucketName.isBlank() -> ""
    key.isBlank() -> bucketName
    else -> "$bucketName/$key"
  }

  internal fun getRegionForBucketV2(client: S3Client, bucketName: String): String? {
    val headBucketResponse: SdkHttpResponse? = try {
      client.headBucket(HeadBucketRequest.builder().bucket(bucketName).build()).sdkHttpResponse()
    }
    catch (e: S3Exception) {
      Logger.getInstance(S3Utils::class.java).info(e)
      e.awsErrorDetails()?.sdkHttpResponse()
    }

    val response = parseResponseBucket(headBucketResponse)
    if (response != null) {
      return response
    }
    // Reached only when no region header was found; any error from the location call is logged as
    // a warning and returned as null rather than thrown.
    return try {
      getRegionForBucket(client, bucketName)
    }
    catch (t: Throwable) {
      Logger.getInstance(S3Utils::class.java).warn(t)
      null
    }
  }

  private fun getRegionForBucket(client: S3Client, bucketName: String): String? {
    val locationResponse = client.getBucketLocation { it.bucket(bucketName) }
    val location = locationResponse.locationConstraintAsString()
    // An empty location constraint is reported as null, not as a region name.
    if (location.isNotEmpty()) {
      return location
    }
    return null
  }


  private fun parseResponseBucket(response: SdkHttpResponse?): String? {
    // Only the first value of the header is used; a null response or a missing header gives null.
    val list = response?.headers()?.get("x-amz-bucket-region")
    if (list != null) {
      return list[0]
    }
    return null
  }

  internal fun processObjectsBatches(driver: S3DriverCompatible,
                                     rfsPath: RfsPath,
                                     maxKeys: Int = 1_000,
                                     processBatch: (List<RfsObjectInfo>) -> Boolean) {
    val s3Client = driver.getClientForPath(rfsPath)
    // Continuation token from the previous page: null for the first request, and the loop ends
    // once the service returns none.
    var nextMarker: String? = null

    do {
      val listObjectsRequest = ListObjectsV2Request.builder()
        .bucket(driver.bucketFromPath(rfsPath))
        .maxKeys(maxKeys)
        .continuationToken(nextMarker)
      
      val keyFromPath = driver.keyFromPath(rfsPath)
      if (keyFromPath.isNotBlank()) {
        listObjectsRequest.prefix(keyFromPath)
      }

      val response = s3Client.listObjectsV2(listObjectsRequest.build())
      // Each object's bucket name comes from MultiBucketUtils applied to the path, not from the
      // request builder.
      val objects = response.contents().map { s3ObjectToRfsObject(MultiBucketUtils.getBucketName(rfsPath), it) }
      // If the callback returns false, paging stops after this batch and no further page is
      // requested.
      val shouldContinue = processBatch(objects)
      if (!shouldContinue) {
        break
      }
      nextMarker = response.nextContinuationToken()
    }
    while (nextMarker != null)
  }

  internal fun processObject(driver: S3DriverCompatible, rfsPath: RfsPath, processBatch: (RfsObjectInfo) -> Boolean) {
    // `all` stops at the first false within a batch, and that false also stops paging, so
    // processing ends at the first object the callback rejects; pages hold up to the default 1000
    // keys.
    processObjectsBatches(driver, rfsPath) { objects ->
      objects.all { processBatch(it) }
    }
  }

  fun deleteSimpleFile(driver: S3DriverCompatible, bucketName: String, key: String) {
    val client = driver.getClientForBucket(bucketName)
    client.deleteObject(DeleteObjectRequest.builder().bucket(bucketName).key(key).build())
  }


  fun s3ObjectToRfsObject(bucketName: String, s3Object: S3Object): RfsObjectInfo {
    // Surrounding quotes are stripped from the eTag, so "\"abc\"" becomes "abc"; versionId is
    // always null for plain listing entries.
    return RfsObjectInfo(
      bucketName = bucketName,
      key = s3Object.key(),
      size = s3Object.size(),
      modified = Date(s3Object.lastModified().toEpochMilli()),
      storageClass = s3Object.storageClassAsString(),
      eTag = s3Object.eTag()?.removePrefix("\"")?.removeSuffix("\""),
      owner = s3Object.owner()?.displayName(),
      versionId = null
    )
  }

  /**
   * Unlike s3ObjectToRfsObject, the eTag is kept exactly as returned, without stripping quotes,
   * and the version id is carried over.
   */
  fun s3VersionToRfsObject(bucketName: String, s3Object: ObjectVersion): RfsObjectInfo {
    return RfsObjectInfo(
      bucketName = bucketName,
      key = s3Object.key(),
      versionId = s3Object.versionId(),
      size = s3Object.size(),
      modified = Date(s3Object.lastModified().toEpochMilli()),
      storageClass = s3Object.storageClassAsString(),
      eTag = s3Object.eTag(),
      owner = s3Object.owner()?.displayName()
    )
  }
}
