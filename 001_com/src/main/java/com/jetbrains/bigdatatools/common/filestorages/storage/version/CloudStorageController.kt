/*
 * Caches per-bucket versioning status strings and uses them to decide whether version listing
 * runs. Lookups read a concurrent map and fall back to doLoadBucketVersionStatus, and
 * loadBucketVersionStatus writes that result back into the map. getVersions either returns an
 * empty batch or delegates to the subclass's doGetVersions.
 */
package com.jetbrains.bigdatatools.common.filestorages.storage.version

import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import com.jetbrains.bigdatatools.common.filestorages.MultiBucketUtils
import com.jetbrains.bigdatatools.common.filestorages.storage.RfsObjectInfo
import com.jetbrains.bigdatatools.common.filestorages.storage.RfsObjectVersionBatch
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import java.util.concurrent.ConcurrentSkipListMap

abstract class CloudStorageController {
  /**
   * Concurrent map, because UI code reads it and background loads write to it.
   */
  private val bucketIsVersionedCache = ConcurrentSkipListMap<String, String>()

  fun isBucketVersioned(bucket: String, loadStatus: Boolean = false): Boolean? {
    // With loadStatus false only the cache is read, so an unloaded bucket yields null without a
    // remote call.
    val status = bucketIsVersionedCache[bucket] ?: if (loadStatus) loadBucketVersionStatus(bucket) else null

    return status?.let { isBucketStatusVersioned(it) }
  }

  @RequiresBackgroundThread
  fun getOrLoadBucketVersionStatus(bucket: String): String? {
    val status = bucketIsVersionedCache[bucket]
    return status ?: loadBucketVersionStatus(bucket)
  }

  fun loadBucketVersionStatus(bucket: String): String? {
    val versionStatus = doLoadBucketVersionStatus(bucket)
    // Null is stored as an empty string, so the bucket counts as loaded and is not fetched again.
    bucketIsVersionedCache[bucket] = versionStatus ?: ""
    return versionStatus
  }

  open fun isBucketVersioningStatusAvailable(): Boolean {
    return true
  }

  protected open fun isBucketStatusVersioned(status: String): Boolean {
    return true
  }


  protected abstract fun doLoadBucketVersionStatus(bucket: String): String?

  @RequiresBackgroundThread
  fun getVersions(rfsPath: RfsPath, nextMarker: String?, maxResults: Int?): RfsObjectVersionBatch? {
    if (!rfsPath.isFile) {
      return null
    }
    val bucket = MultiBucketUtils.getBucketName(rfsPath)
    // Only an explicit false returns an empty batch. True or an unknown (null) status calls
    // doGetVersions, with a limit of 20 when maxResults is null.
    return if (isBucketVersioned(bucket, true) == false)
      RfsObjectVersionBatch(rfsPath, emptyList(), false, null)
    else
      doGetVersions(rfsPath, nextMarker, maxResults ?: 20)
  }

  abstract fun doGetVersions(rfsPath: RfsPath, marker: String?, limit: Int): RfsObjectVersionBatch

  @RequiresBackgroundThread
  abstract fun deleteVersion(objectVersion: RfsObjectInfo)

  abstract fun shouldForceCalculateBucketVersioning(): Boolean

  abstract fun createVersionFileInfo(rfsPath: RfsPath, versionInfo: RfsObjectInfo): FileInfo

  open fun isRegionAvailable(): Boolean {
    return true
  }

  @RequiresBackgroundThread
  abstract fun getOrLoadBucketRegion(bucket: String): String
}
