package org.com.jetbrains.bigdatatools.azure

import com.azure.storage.blob.models.ListBlobsOptions
import com.jetbrains.bigdatatools.common.filestorages.MultiBucketUtils
import com.jetbrains.bigdatatools.common.filestorages.storage.RfsObjectInfo
import com.jetbrains.bigdatatools.common.filestorages.storage.RfsObjectVersionBatch
import com.jetbrains.bigdatatools.common.filestorages.storage.version.CloudStorageController
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import java.time.Duration

class AzureStorageController(val driver: AzureDriver) : CloudStorageController() {

  /**
   * The versioning status is never loaded, so every bucket counts as versioned.
   */
  override fun isBucketStatusVersioned(status: String) = true

  override fun isBucketVersioningStatusAvailable() = false

  override fun doLoadBucketVersionStatus(bucket: String): String? = null

  override fun doGetVersions(rfsPath: RfsPath, marker: String?, limit: Int): RfsObjectVersionBatch {
    val bucketName = MultiBucketUtils.getBucketName(rfsPath)
    val key = MultiBucketUtils.getKey(rfsPath)

    // Pages hold at most 5000 entries. For example, a limit of 8000 still requests 5000.
    val maxPageSize = limit.coerceAtMost(5000)

    val listOptions = ListBlobsOptions().apply {
      this.prefix = key
      this.maxResultsPerPage = maxPageSize
      this.details.retrieveVersions = true
    }

    // Only one page is read, starting at the marker if given. Its continuation token goes back to the caller as the marker.
    val page = driver.getContainerClient(MultiBucketUtils.getBucketName(rfsPath))
      .listBlobs(listOptions, Duration.ofMillis(driver.timeout))
      .let { if (marker != null) it.iterableByPage(marker) else it.iterableByPage() }.firstOrNull()
    // The prefix may also match other blobs; keep only the versions of this exact key
    val versions = page?.elements?.takeWhile { it.name == key } ?: emptyList()
    // Newest first. Entries with no modification date sort last.
    val objectVersionInfos = versions.map { it.objectInfo(bucketName) }.sortedByDescending { it.modified }
    // A marker is returned only when the page is full of this key's versions.
    val listMarker = page?.continuationToken?.takeIf { versions.size == maxPageSize }
    return RfsObjectVersionBatch(rfsPath, objectVersionInfos, true, listMarker)
  }

  override fun deleteVersion(objectVersion: RfsObjectInfo) {
    driver.getContainerClient(objectVersion.bucketName)
      .getBlobVersionClient(objectVersion.key, objectVersion.versionId)
      .delete()
  }

  override fun shouldForceCalculateBucketVersioning() = false

  override fun createVersionFileInfo(rfsPath: RfsPath, versionInfo: RfsObjectInfo): AzureFileInfo {
    return AzureFileInfo.createObjectFileInfo(driver, rfsPath, versionInfo)
  }

  override fun isRegionAvailable(): Boolean = false

  override fun getOrLoadBucketRegion(bucket: String): String = ""
}
