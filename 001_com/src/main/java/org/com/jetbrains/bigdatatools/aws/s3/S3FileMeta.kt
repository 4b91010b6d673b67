/*
 * Exposes one S3 object or bucket to the storage UI: a plain URL, an hour-long presigned download
 * link, its tags and the bucket's CORS rules. Every request goes through the S3Client held by
 * fileInfo. Each request uses the bucket name and key that are read from fileInfo once, at
 * construction. Whether the path is an object, a bucket or a prefix decides which tagging calls
 * run, and prefixes have no tags. Capability checks gate presigning and tagging by driver type,
 * custom endpoint and tunnel settings.
 */
package org.com.jetbrains.bigdatatools.aws.s3

import com.jetbrains.bigdatatools.common.filestorages.MultiBucketUtils
import com.jetbrains.bigdatatools.common.filestorages.storage.meta.StorageFileMetaBase
import com.jetbrains.bigdatatools.common.util.BdtJson
import com.jetbrains.bigdatatools.common.ui.components.models.RfsTag
import com.jetbrains.bigdatatools.common.util.withCatchStringError
import org.com.jetbrains.bigdatatools.digitalspaces.DigitalOceanSpacesDriver
import org.com.jetbrains.bigdatatools.yandex.YandexStorageDriver
import software.amazon.awssdk.regions.Region
import software.amazon.awssdk.services.s3.S3Client
import software.amazon.awssdk.services.s3.internal.signing.DefaultS3Presigner
import software.amazon.awssdk.services.s3.model.DeleteBucketTaggingRequest
import software.amazon.awssdk.services.s3.model.DeleteObjectTaggingRequest
import software.amazon.awssdk.services.s3.model.GetBucketCorsRequest
import software.amazon.awssdk.services.s3.model.GetBucketTaggingRequest
import software.amazon.awssdk.services.s3.model.GetObjectRequest
import software.amazon.awssdk.services.s3.model.GetObjectTaggingRequest
import software.amazon.awssdk.services.s3.model.GetUrlRequest
import software.amazon.awssdk.services.s3.model.PutBucketTaggingRequest
import software.amazon.awssdk.services.s3.model.PutObjectTaggingRequest
import software.amazon.awssdk.services.s3.model.S3Exception
import software.amazon.awssdk.services.s3.model.Tag
import software.amazon.awssdk.services.s3.model.Tagging
import software.amazon.awssdk.services.s3.presigner.model.GetObjectPresignRequest
import java.time.Duration

class S3FileMeta(val fileInfo: S3FileInfo) : StorageFileMetaBase(fileInfo.driver, fileInfo.path) {
  private val bucketName = fileInfo.bucketName
  private val key = fileInfo.key
  /**
   * Any error while building the URL is caught by withCatchStringError, and its null result
   * becomes an empty string.
   */
  override val url: String
    get() = withCatchStringError {
      val urlRequest = GetUrlRequest.builder()
        .bucket(bucketName)
        .key(key)
        .build()
      client.utilities().getUrl(urlRequest).toExternalForm()
    } ?: ""

  /**
   * Presigning is offered only for an S3Driver with no custom endpoint and no enabled tunnel; any
   * other driver, a custom endpoint or an active tunnel gives false.
   */
  override fun isPresignedUrlSupport(): Boolean =
    fileInfo.driver is S3Driver && fileInfo.driver.customEndpoint == null && fileInfo.driver.connectionData.tunnelData?.isEnabled != true

  /**
   * Tags are never supported for Yandex storage, and on DigitalOcean Spaces they are unsupported
   * only for bucket paths, so objects on Spaces still count as taggable.
   */
  override val isTagsSupported: Boolean
    get() = (!MultiBucketUtils.isBucket(fileInfo.path) || fileInfo.driver !is DigitalOceanSpacesDriver) && fileInfo.driver !is YandexStorageDriver

  override fun doGeneratePresignedUrl(): String {
    // The cast requires the driver to implement S3DriverCompatible; any other driver fails here
    // with ClassCastException.
    val credentialsProvider = (driver as S3DriverCompatible).credentialController.credentials
    // The signing region comes from the storage controller's per-bucket region cache, so only the
    // first call for a bucket may need a lookup.
    val presigner = DefaultS3Presigner.builder()
      .credentialsProvider(credentialsProvider)
      .region(Region.of(driver.storageController.getOrLoadBucketRegion(bucketName))).build()

    val getObjectRequest =
      GetObjectRequest.builder().bucket(bucketName).key(key).build()

    // Generated links stay valid for 60 minutes from the moment of signing.
    val getObjectPresignRequest = GetObjectPresignRequest.builder()
      .signatureDuration(Duration.ofMinutes(60))
      .getObjectRequest(getObjectRequest)
      .build()

    val presignedGetObjectRequest = presigner.presignGetObject(getObjectPresignRequest)
    return presignedGetObjectRequest.url().toExternalForm()
  }

  val client: S3Client get() = fileInfo.client

  /**
   * Objects read object tagging and bucket roots read bucket tagging; a null response or tag set
   * gives an empty list, and any other path (a prefix) throws IllegalStateException.
   */
  override val tags: List<RfsTag>?
    get() = if (path.isFile) {
      val objectTagging = client.getObjectTagging(GetObjectTaggingRequest.builder().bucket(bucketName).key(key).build())
      objectTagging?.tagSet()?.map { RfsTag(it.key(), it.value()) } ?: emptyList()
    }
    else if (MultiBucketUtils.isBucket(path)) {
      val bucketTagging = client.getBucketTagging(GetBucketTaggingRequest.builder().bucket(bucketName).build())
      bucketTagging?.tagSet()?.map { RfsTag(it.key(), it.value()) } ?: emptyList()
    }
    else {
      error("Cannot request tags for prefix")
    }

  /**
   * Replaces tags rather than merging them: existing tags are deleted first, and the new set is
   * written only when non-empty, so an empty list just clears all tags. Prefix paths match neither
   * branch and nothing is sent.
   */
  override fun updateTags(newTags: List<RfsTag>) {
    val tagging = Tagging.builder().tagSet(newTags.map { Tag.builder().key(it.key).value(it.value).build() }).build()
    if (path.isFile) {
      client.deleteObjectTagging(DeleteObjectTaggingRequest.builder().bucket(bucketName).key(key).build())
      if (newTags.isNotEmpty()) {
        client.putObjectTagging(PutObjectTaggingRequest
                                  .builder()
                                  .bucket(bucketName)
                                  .key(key)
                                  .tagging(tagging)
                                  .build()
        )
      }
    }
    else if (MultiBucketUtils.isBucket(path)) {
      client.deleteBucketTagging(DeleteBucketTaggingRequest.builder().bucket(bucketName).build())
      if (newTags.isNotEmpty()) {
        client.putBucketTagging(PutBucketTaggingRequest
                                  .builder().bucket(bucketName).tagging(tagging).build()
        )
      }
    }
  }

  override val bucketCrossOriginConfiguration: String
    get() = withCatchStringError {

      val request = GetBucketCorsRequest.builder().bucket(bucketName).build()
      // Any S3Exception from the CORS request yields an empty string instead of an error; other
      // failures are caught by withCatchStringError and also become empty.
      val bucketCors = try {
        client.getBucketCors(request)
      }
      catch (e: S3Exception) {
        return@withCatchStringError ""
      }

      val rules = bucketCors?.corsRules()
      val sb = StringBuilder()
      // Each CORS rule is serialized as indented JSON followed by the platform line separator, so
      // two rules give two JSON blocks on separate lines.
      rules?.forEach {
        sb.append(BdtJson.toJson(it, true, " ")).append(System.lineSeparator())
      }
      sb.toString()
    } ?: ""
}
