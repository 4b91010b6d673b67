/*
 * Handles object versioning for Google Cloud Storage buckets through the driver's Storage client.
 * Bucket versioning is reported as the strings "Enabled" or "Disabled", and
 * isBucketStatusVersioned turns that back into a flag. Version listing returns one page of
 * generations per call, resuming from a page token. Deletion removes a single generation chosen by
 * its version id.
 */
package org.com.jetbrains.bigdatatools.gcs

import com.google.cloud.storage.BlobId
import com.google.cloud.storage.Storage
import com.jetbrains.bigdatatools.common.filestorages.MultiBucketUtils
import com.jetbrains.bigdatatools.common.filestorages.storage.RfsObjectInfo
import com.jetbrains.bigdatatools.common.filestorages.storage.RfsObjectVersionBatch
import com.jetbrains.bigdatatools.common.filestorages.storage.version.CloudStorageController
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath

class GcsStorageController(val driver: GcsDriver) : CloudStorageController() {
  override fun shouldForceCalculateBucketVersioning() = false

  override fun doLoadBucketVersionStatus(bucket: String) =
    if (driver.gcs.get(bucket).versioningEnabled() == true) "Enabled" else "Disabled"

  override fun doGetVersions(rfsPath: RfsPath, marker: String?, limit: Int): RfsObjectVersionBatch {
    val key = driver.keyFromPath(rfsPath)
    // Setting versions to true also lists noncurrent generations, and a null marker is dropped by
    // listOfNotNull so the listing starts from the first page.
    val options = listOfNotNull(
      Storage.BlobListOption.pageSize(limit.toLong()),
      Storage.BlobListOption.versions(true),
      Storage.BlobListOption.prefix(key),
      marker?.let { Storage.BlobListOption.pageToken(it) }
    ).toTypedArray()

    val blobPage = driver.gcs.list(MultiBucketUtils.getBucketName(rfsPath), *options)
    // The prefix also matches longer names, for example "a/b.txt" for key "a/b", so only exact
    // names are kept and newest versions come first.
    val rfsVersions = blobPage.values
      .filter { it.name == key }
      .map { GcsFileInfo.getObjectForBlob(it) }
      .sortedByDescending { it.modified }

    // Because of that filter, a batch can hold fewer than limit entries; the next page token is
    // handed back as the marker for the following call.
    return RfsObjectVersionBatch(rfsPath, rfsVersions, true, blobPage.nextPageToken)
  }

  override fun isBucketStatusVersioned(status: String) = status == "Enabled"

  override fun getOrLoadBucketRegion(bucket: String): String = driver.gcs.get(bucket).location

  override fun createVersionFileInfo(rfsPath: RfsPath, versionInfo: RfsObjectInfo) = GcsFileInfo.createObjectFileInfo(driver, rfsPath, versionInfo)

  override fun deleteVersion(objectVersion: RfsObjectInfo) {
    // The version id is parsed as the GCS generation number, so only that generation of the object
    // is addressed.
    driver.gcs.delete(BlobId.of(objectVersion.bucketName, objectVersion.key, objectVersion.versionId?.toLong()))
  }
}
