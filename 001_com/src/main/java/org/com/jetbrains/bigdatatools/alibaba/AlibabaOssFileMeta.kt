/*
 * Provides the metadata operations for one OSS file info: presigned URLs, tags for objects and
 * buckets, and bucket CORS rules as text. bucketName and key are copied once from the file info,
 * while client is read from the driver on every access. Direct URLs are reported as unsupported,
 * and presigned URLs expire one hour after they are generated.
 */
package org.com.jetbrains.bigdatatools.alibaba

import com.aliyun.oss.OSS
import com.aliyun.oss.OSSException
import com.aliyun.oss.model.GenericRequest
import com.aliyun.oss.model.SetObjectTaggingRequest
import com.aliyun.oss.model.TagSet
import com.jetbrains.bigdatatools.common.filestorages.MultiBucketUtils
import com.jetbrains.bigdatatools.common.filestorages.storage.meta.StorageFileMetaBase
import com.jetbrains.bigdatatools.common.util.BdtJson
import com.jetbrains.bigdatatools.common.ui.components.models.RfsTag
import com.jetbrains.bigdatatools.common.util.withCatchStringError
import java.time.Instant
import java.util.Date

class AlibabaOssFileMeta(val fileInfo: AlibabaOssFileInfo) :
  StorageFileMetaBase(fileInfo.driver, fileInfo.path) {

  private val bucketName = fileInfo.bucketName
  private val key = fileInfo.key
  val client: OSS
    get() = fileInfo.driver.client
  override fun isUrlSupported() = false
  override val url: String? = null

  override fun isPresignedUrlSupport() = true

  override fun doGeneratePresignedUrl(): String {
    // 3600 seconds is one hour from now, converted to epoch milliseconds for Date.
    val expiration = Instant.now().plusSeconds(3600).toEpochMilli()
    return client.generatePresignedUrl(bucketName, key, Date(expiration)).toExternalForm()
  }

  /**
   * Files read object tags and buckets read bucket tags. Any other path, such as a prefix, throws
   * IllegalStateException. A null tagging result or tag set yields an empty list.
   */
  override val tags: List<RfsTag>? get() {
    return if (path.isFile) {
      client.getObjectTagging(bucketName, key)?.allTags?.map { RfsTag(it.key, it.value) } ?: emptyList()
    }
    else {
      if (MultiBucketUtils.isBucket(path)) {
        client.getBucketTagging(bucketName)?.allTags?.map { RfsTag(it.key, it.value) } ?: emptyList()
      }
      else {
        error("Cannot request tags for prefix")
      }
    }
  }

  override fun updateTags(newTags: List<RfsTag>) {
    // If a key appears more than once, associate keeps only the last value for it.
    val tags = TagSet(newTags.associate { it.key to it.value })
    if (path.isFile) {
      // An empty list deletes the tagging instead of setting an empty set. Paths that are neither
      // files nor buckets are left unchanged without any error.
      if (newTags.isNotEmpty())
        client.setObjectTagging(SetObjectTaggingRequest(bucketName, key, tags))
      else
        client.deleteObjectTagging(GenericRequest(bucketName, key))
    }
    else if (MultiBucketUtils.isBucket(path)) {
      if (newTags.isNotEmpty())
        client.setBucketTagging(bucketName, tags)
      else
        client.deleteBucketTagging(bucketName)
    }
  }

  override val bucketCrossOriginConfiguration: String get() {
    // If withCatchStringError yields null, the property falls back to an empty string.
    return withCatchStringError {
      val bucketCORSRules = try {
        client.getBucketCORSRules(bucketName)
      }
      catch (e: OSSException) {
        // Any OSSException is treated as no rules, which produces empty text.
        null
      }
      StringBuilder().apply {
        bucketCORSRules?.forEach {
          // Each rule becomes pretty-printed JSON with a one-space indent, followed by the
          // platform line separator.
          append(BdtJson.toJson(it, prettify = true, indent = " ")).append(System.lineSeparator())
        }
      }.toString()
    } ?: ""
  }
}
