/*
 * Serves metadata for one `GcsFileInfo` through the driver's `Storage` client: its URL, a
 * presigned URL, tags and the bucket's CORS rules. Objects use blob metadata as tags and buckets
 * use labels. Reading tags for any other path throws, while updating them for such a path does
 * nothing.
 */
package org.com.jetbrains.bigdatatools.gcs

import com.google.cloud.storage.BlobInfo
import com.google.cloud.storage.Storage
import com.jetbrains.bigdatatools.common.filestorages.MultiBucketUtils
import com.jetbrains.bigdatatools.common.filestorages.storage.meta.StorageFileMetaBase
import com.jetbrains.bigdatatools.common.util.BdtJson
import com.jetbrains.bigdatatools.common.ui.components.models.RfsTag
import com.jetbrains.bigdatatools.common.util.withCatchStringError
import java.util.concurrent.TimeUnit

class GcsFileMeta(private val fileInfo: GcsFileInfo) : StorageFileMetaBase(fileInfo.driver, fileInfo.path) {
  private val bucketName: String = fileInfo.bucketName
  private val key: String = fileInfo.key
  /**
   * Copied at construction and null for entries without object info.
   */
  private val blobId = fileInfo.blobId

  val client: Storage
    get() = fileInfo.driver.gcs

  /**
   * Falls back to `Not found` when no cached URL is present.
   */
  override val url: String
    get() = withCatchStringError { fileInfo.objectInfo?.cachedUrl } ?: "Not found"

  override fun doGeneratePresignedUrl(): String {
    // Signs a URL for the blob id that expires after 60 minutes.
    val presignedUrl = client.signUrl(
      BlobInfo.newBuilder(blobId).build(),
      60, TimeUnit.MINUTES,
    )
    return presignedUrl.toExternalForm()
  }

  override val tags: List<RfsTag>? get() {
    return if (path.isFile) {
      val blob = client.get(blobId)
      // Null metadata values map to empty tag values, and a missing blob gives an empty list.
      blob?.metadata?.map { RfsTag(it.key, it.value ?: "") } ?: emptyList()
    }
    else if (MultiBucketUtils.isBucket(path)) {
      client.get(bucketName).labels?.map { RfsTag(it.key, it.value ?: "") } ?: emptyList()
    }
    else
      error("Cannot request tags for prefix")
  }

  override val bucketCrossOriginConfiguration: String
    get() {
      // Writes each CORS rule as indented JSON followed by a line separator; a null result from
      // the wrapper becomes an empty string.
      return withCatchStringError {
        val bucket = client.get(bucketName)
        val rules = bucket?.cors
        val sb = StringBuilder()
        rules?.forEach {
          sb.append(BdtJson.toJson(it, true, " ")).append(System.lineSeparator())
        }
        sb.toString()
      } ?: ""
    }

  override fun updateTags(newTags: List<RfsTag>) {
    // With duplicate keys, the last tag wins.
    val tags = newTags.associate { it.key to it.value }
    // Existing entries are cleared first, then the new set is written.
    if (path.isFile) {
      val blob = client.get(blobId)
      blob.toBuilder().setMetadata(emptyMap()).build().update()
      blob.toBuilder().setMetadata(tags).build().update()
    }
    else if (MultiBucketUtils.isBucket(path)) {
      // Fetches the bucket again for each step, so the second update starts from the state with
      // labels already cleared.
      client.get(bucketName).toBuilder().setLabels(emptyMap()).build().update()
      client.get(bucketName).toBuilder().setLabels(tags).build().update()
    }
  }
}
