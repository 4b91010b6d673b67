/*
 * Reads and changes COS metadata for one path: presigned and plain URLs, tags, bucket CORS rules
 * and object headers, all through the driver's shared client. Files use object-level calls on the
 * bucket and key taken from the file info, and bucket paths use bucket-level calls. Some members
 * let client exceptions propagate, while the CORS, header and URL members run inside the shared
 * catch helpers.
 */
package org.com.jetbrains.bigdatatools.tencent.cos.driver

import com.jetbrains.bigdatatools.common.filestorages.MultiBucketUtils
import com.jetbrains.bigdatatools.common.filestorages.storage.meta.StorageFileMetaBase
import com.jetbrains.bigdatatools.common.util.BdtJson
import com.jetbrains.bigdatatools.common.ui.components.models.RfsTag
import com.jetbrains.bigdatatools.common.util.withCatchNotifyError
import com.jetbrains.bigdatatools.common.util.withCatchNullError
import com.jetbrains.bigdatatools.common.util.withCatchStringError
import com.qcloud.cos.COSClient
import com.qcloud.cos.model.BucketTaggingConfiguration
import com.qcloud.cos.model.DeleteObjectTaggingRequest
import com.qcloud.cos.model.GetObjectTaggingRequest
import com.qcloud.cos.model.ObjectMetadata
import com.qcloud.cos.model.ObjectTagging
import com.qcloud.cos.model.SetBucketTaggingConfigurationRequest
import com.qcloud.cos.model.SetObjectTaggingRequest
import com.qcloud.cos.model.Tag.Tag
import com.qcloud.cos.model.TagSet
import java.time.Instant
import java.util.Date

class TencentCosFileMeta(private val fileInfo: TencentCosFileInfo) : StorageFileMetaBase(fileInfo.driver, fileInfo.path) {
  private val bucketName: String = fileInfo.bucketName
  private val key: String = fileInfo.key
  val client: COSClient
    get() = fileInfo.driver.client

  override fun doGeneratePresignedUrl(): String {
    // The link expires 3600 seconds, one hour, after the moment it is generated.
    val expirationTime = Date.from(Instant.now().plusSeconds(3600));
    var expirationURL = client.generatePresignedUrl(bucketName, fileInfo.key, expirationTime)
    return expirationURL.toExternalForm()
  }

  override val tags: List<RfsTag>?
    get() {
      // Files read object tags, bucket roots read bucket tags, and any other directory-like path,
      // a prefix, throws IllegalStateException through error().
      return if (path.isFile) {
        val listTags = client.getObjectTagging(GetObjectTaggingRequest(bucketName, key))
        // A null response or a null tag set both yield an empty list instead of null.
        listTags?.tagSet?.map { RfsTag(it.key, it.value) } ?: emptyList()
      }
      else {
        if (!MultiBucketUtils.isBucket(path)) error("Cannot request tags for prefix")

        val bucketTagging = client.getBucketTaggingConfiguration(bucketName)
        bucketTagging?.tagSet?.allTags?.map { RfsTag(it.key, it.value) } ?: emptyList()
      }
    }

  override fun updateTags(newTags: List<RfsTag>) {
    if (path.isFile) {
      val value = ObjectTagging(newTags.map { Tag(it.key, it.value) })
      // An empty list deletes the object's tagging rather than sending an empty tag set.
      if (newTags.isNotEmpty())
        client.setObjectTagging(SetObjectTaggingRequest(bucketName, key, value))
      else
        client.deleteObjectTagging(DeleteObjectTaggingRequest(bucketName, key))
    }
    else if (MultiBucketUtils.isBucket(path)) {
      // With duplicate keys in newTags, associate keeps the last value, so tags [a=1, a=2] become
      // {a=2}.
      val mapTag = newTags.associate { it.key to it.value }
      val listTags = listOf<TagSet>(TagSet(mapTag))
      val taggingRequest = BucketTaggingConfiguration(listTags)
      // An empty list removes the bucket's whole tagging configuration.
      if (newTags.isEmpty())
        client.deleteBucketTaggingConfiguration(bucketName)
      else
        client.setBucketTaggingConfiguration(SetBucketTaggingConfigurationRequest(bucketName, taggingRequest))
    }
  }

  override val bucketCrossOriginConfiguration: String
    get() {
      // Each CORS rule becomes one pretty-printed JSON block followed by a line separator, and a
      // null result from the catch wrapper becomes an empty string.
      return withCatchStringError {
        val cosCrossOrigin = client.getBucketCrossOriginConfiguration(bucketName)
        val rules = cosCrossOrigin?.rules ?: emptyList()
        buildString {
          rules.forEach { rule ->
            append(BdtJson.toJson(rule, true, " ")).append(System.lineSeparator())
          }
        }
      } ?: ""
    }

  fun updateHeaders(metadata: ObjectMetadata): Unit? {
        // The given metadata is sent through updateObjectMetaData for this bucket and key, and the
        // call runs inside withCatchNotifyError.
        return withCatchNotifyError { client.updateObjectMetaData(bucketName, key, metadata) }
    }

  fun getHeaders(): ObjectMetadata? {
    return withCatchNullError {
      client.getObjectMetadata(bucketName, key)
    }
  }

  override val url : String
    get() {
      // A null result from the catch wrapper gives an empty string, as in the CORS getter.
      return withCatchStringError { client.getObjectUrl(bucketName,fileInfo.key).toExternalForm() } ?: ""
    }
}
