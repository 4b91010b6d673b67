/*
 * Copies or moves S3 objects to another S3 location with server-side copy requests, so no object
 * data passes through this process. copyDir walks each object under the source prefix and rebuilds
 * its key under the target path, while copyFile handles one object; both pass each object to
 * processObjectSummary. processObjectSummary copies the object and, when move is true, then
 * deletes the source. internalObjectCopy first settles whether an existing target may be
 * overwritten, then picks either one CopyObject call or a multipart UploadPartCopy sequence by
 * size. The shared RfsCopyMoveContext carries cancellation and progress through every step.
 */
package org.com.jetbrains.bigdatatools.aws.s3.tasks

import com.jetbrains.bigdatatools.common.filestorages.MultiBucketUtils
import com.jetbrains.bigdatatools.common.filestorages.storage.RfsObjectInfo
import com.jetbrains.bigdatatools.common.rfs.copypaste.model.RfsCopyMoveContext
import com.jetbrains.bigdatatools.common.rfs.copypaste.utils.RfsCopyPasteHelpers
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.task.BaseRfsCopyMoveTask
import com.jetbrains.bigdatatools.common.util.BdIdeRegistryUtil
import com.jetbrains.bigdatatools.common.util.MessagesBundle

import java.time.Duration

import org.com.jetbrains.bigdatatools.aws.s3.S3DriverCompatible
import org.com.jetbrains.bigdatatools.aws.s3.S3FileInfo
import org.com.jetbrains.bigdatatools.aws.s3.S3Utils
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

import software.amazon.awssdk.awscore.AwsRequestOverrideConfiguration
import software.amazon.awssdk.services.s3.model.AbortMultipartUploadRequest
import software.amazon.awssdk.services.s3.model.CompleteMultipartUploadRequest
import software.amazon.awssdk.services.s3.model.CompletedMultipartUpload
import software.amazon.awssdk.services.s3.model.CompletedPart
import software.amazon.awssdk.services.s3.model.CopyObjectRequest
import software.amazon.awssdk.services.s3.model.CreateMultipartUploadRequest
import software.amazon.awssdk.services.s3.model.HeadObjectRequest
import software.amazon.awssdk.services.s3.model.NoSuchKeyException
import software.amazon.awssdk.services.s3.model.UploadPartCopyRequest

class S3InternalCopyTask(
  fromInfo: S3FileInfo,
  toPath: RfsPath,
  override val toDriver: S3DriverCompatible,
  private val move: Boolean = false,
  additionalParams: Map<String, Any?>
) : BaseRfsCopyMoveTask(fromInfo, toPath, toDriver, false, additionalParams) {

  /**
   * A notice is given only for moves, because a move here is a copy followed by deleting the
   * source.
   */
  override fun moveUserInfoMessage(): String? = if (move) MessagesBundle.message("move.notice.copy.delete") else null

  override fun copyDir(context: RfsCopyMoveContext, fromInfo: FileInfo, toPath: RfsPath, toDriver: Driver) {
    val sourceDriver = fromDriver as S3DriverCompatible
    val toBucket = MultiBucketUtils.getBucketName(toPath)
    val toPathBase = sourceDriver.keyFromPath(toPath)
    // Both key bases come from sourceDriver, so the destination key is built with the source
    // driver's key mapping.
    val sourceKeyBase = sourceDriver.keyFromPath(fromInfo.path)
    S3Utils.processObject(sourceDriver, fromInfo.path) {
      // If sourceKeyBase is dir/ and toPathBase is new/, then the object key dir/sub/f becomes
      // new/sub/f. A key that lacks the prefix is appended whole, because removePrefix leaves it
      // unchanged.
      val targetKey = toPathBase + it.key.removePrefix(sourceKeyBase)
      processObjectSummary(sourceDriver, MultiBucketUtils.getBucketName(fromInfo.path), it, toBucket, targetKey, context)
      // The lambda's result is false once the context is canceled, which is how cancellation is
      // reported back to S3Utils.processObject.
      !context.isCanceled
    }
  }

  override fun copyFile(context: RfsCopyMoveContext, fromInfo: FileInfo, toPath: RfsPath, toDriver: Driver) {
    // An S3FileInfo without objectInfo fails with error(), which throws IllegalStateException
    // before any request is sent.
    val sourceObjectSummary = (fromInfo as S3FileInfo).objectInfo
                              ?: error(HdfsMessagesBundle.message("error.object.summary.is.not.found", fromInfo.path))
    processObjectSummary(toDriver as S3DriverCompatible, MultiBucketUtils.getBucketName(fromInfo.path), sourceObjectSummary,
                         MultiBucketUtils.getBucketName(toPath), toDriver.keyFromPath(toPath), context)
  }

  private fun processObjectSummary(driver: S3DriverCompatible,
                                   bucketName: String,
                                   sourceObjectSummary: RfsObjectInfo,
                                   toBucket: String,
                                   toKey: String,
                                   context: RfsCopyMoveContext) {
    internalObjectCopy(sourceObjectSummary, context, bucketName, toBucket, toKey, driver)
    // After a cancel, the source is not deleted, so a canceled move leaves the source in place.
    if (context.isCanceled) return
    if (move) {
      val key = sourceObjectSummary.key
      // The source is deleted only after internalObjectCopy has returned, so a failed copy throws
      // before this point and the source survives.
      S3Utils.deleteSimpleFile(driver, bucketName, key)
      // Waits until the deleted source path is reported gone from the driver's file info, so later
      // listings do not still show it.
      driver.fileInfoManager.waitDisappear(driver.createRfsPath(S3Utils.generateFullPath(bucketName, key)))
    }
  }

  private fun internalObjectCopy(sourceObjectSummary: RfsObjectInfo,
                                 context: RfsCopyMoveContext,
                                 bucketName: String,
                                 toBucket: String,
                                 toKey: String,
                                 driver: S3DriverCompatible) {
    context.startProceedFile("$bucketName/${sourceObjectSummary.key}", "$toBucket/$toKey", sourceObjectSummary.size)
    // With FORCE_OVERWRITE set to true, the existence check and any overwrite decision are
    // skipped. Otherwise the lambda probes the target with HeadObject: a response means the target
    // exists, and NoSuchKeyException means it does not. Any other exception from headObject
    // propagates out of the copy.
    val shouldProceed = additionalParams["FORCE_OVERWRITE"] == true || RfsCopyPasteHelpers.resolveOverwriteBucketable(toBucket, toKey, context) {
      val headObjectRequest = HeadObjectRequest.builder().bucket(toBucket).key(toKey).build()
      try {
        driver.getClientForBucket(toBucket).headObject(headObjectRequest)
        return@resolveOverwriteBucketable true //already exists
      }
      catch (t: NoSuchKeyException) {
        false //not found
      }
    }
    // A declined overwrite skips this object quietly, although startProceedFile has already been
    // called for it.
    if (!shouldProceed) return

    // Objects below MULTIPART_LIMIT go in a single CopyObject request. Larger ones are copied in
    // ranges of at least PART_SIZE.
    if (sourceObjectSummary.size < MULTIPART_LIMIT) {
      simpleFileCopying(bucketName, sourceObjectSummary, toBucket, toKey, driver)
    }
    else {
      multipartFileCopying(context, bucketName, sourceObjectSummary, toBucket, toKey, driver)
    }
  }

  private fun simpleFileCopying(bucketName: String,
                                objectSummary: RfsObjectInfo,
                                toBucket: String,
                                toKey: String,
                                toDriver: S3DriverCompatible) {
    // The client is chosen by the destination bucket, and this one request reads from bucketName
    // and writes to toBucket.
    val client = toDriver.getClientForBucket(toBucket)
    // Passing versionId copies that exact version of the source rather than whatever is the latest
    // version at request time.
    val request = CopyObjectRequest.builder().sourceKey(objectSummary.key).sourceVersionId(
      objectSummary.versionId).destinationBucket(toBucket).destinationKey(toKey).sourceBucket(
      bucketName).build()
    client.copyObject(request)
  }

  private fun multipartFileCopying(context: RfsCopyMoveContext,
                                   sourceBucket: String,
                                   source: RfsObjectInfo,
                                   toBucket: String,
                                   toKey: String,
                                   toDriver: S3DriverCompatible) {
    val client = toDriver.getClientForBucket(toBucket)
    val sourceKey = source.key
    val contentLength = source.size
    // Parts grow past PART_SIZE when PART_SIZE would need more than MAX_PARTS parts.
    val partSize = maxOf(PART_SIZE, (contentLength + MAX_PARTS - 1) / MAX_PARTS)
    var partCount = (contentLength / partSize).toInt()
    if (contentLength % partSize != 0L) {
      partCount++
    }
    // The multipart upload is created before the try block, so a failure here has no uploadId to
    // abort and simply propagates.
    val request = CreateMultipartUploadRequest.builder().bucket(toBucket).key(toKey).build()
    val upResult = client.createMultipartUpload(request)
    val uploadId: String = upResult.uploadId()
    try {
    val partETags = (0 until partCount).map {
      // Cancellation is checked before each part. The return leaves multipartFileCopying from
      // inside map, so the upload is aborted and never completed.
      if (context.isCanceled) {
        client.abortMultipartUpload(AbortMultipartUploadRequest.builder().bucket(
          toBucket).key(toKey).uploadId(uploadId).build())
        return
      }
      val skipBytes = partSize * it
      // Every part is partSize except the last, which takes the remainder. With 12 MiB, part 3
      // covers bytes 10485760-12582911.
      val size = if (partSize < contentLength - skipBytes) partSize else contentLength - skipBytes
      val lastByte = skipBytes + size - 1
      val uploadPartRequest = UploadPartCopyRequest.builder().sourceBucket(sourceBucket).sourceKey(
        sourceKey).sourceVersionId(source.versionId).destinationBucket(toBucket).destinationKey(
        toKey).uploadId(uploadId).copySourceRange("bytes=$skipBytes-$lastByte").partNumber(it + 1).overrideConfiguration(
        AwsRequestOverrideConfiguration.builder().apiCallTimeout(Duration.ofMillis(
          (BdIdeRegistryUtil.RFS_DEFAULT_TIMEOUT * 10).coerceAtMost(60000).toLong())).build()).build()
      val uploadPartCopyResult = client.uploadPartCopy(uploadPartRequest)
      // updateBytes receives the absolute offset of the part's last byte, not the size of the
      // part.
      context.updateBytes(lastByte)
      val eTag = uploadPartCopyResult.copyPartResult().eTag()
      // Part numbers are 1-based and map keeps them in ascending order, which is the order
      // CompleteMultipartUpload expects.
      CompletedPart.builder().eTag(eTag).partNumber(uploadPartRequest.partNumber()).build()
    }

    val multipartUpload = CompletedMultipartUpload.builder().parts(partETags).build()
    val completeMultipartUploadRequest = CompleteMultipartUploadRequest.builder().bucket(toBucket).key(
      toKey).uploadId(uploadId).multipartUpload(multipartUpload).build()
    client.completeMultipartUpload(completeMultipartUploadRequest)
    }
    catch (t: Throwable) {
      // Any failure, including one from completeMultipartUpload, aborts the upload. A failure of
      // the abort itself is attached as suppressed, and the original throwable is rethrown.
      runCatching {
        client.abortMultipartUpload(AbortMultipartUploadRequest.builder().bucket(
          toBucket).key(toKey).uploadId(uploadId).build())
      }.exceptionOrNull()?.let { t.addSuppressed(it) }
      throw t
    }
  }

  companion object {
    /**
     * S3 multipart limits: parts are at least 5 MiB, and an upload has at most 10000 parts.
     */
    private const val PART_SIZE = 5 * 1024L * 1024L
    private const val MAX_PARTS = 10000L
    /**
     * Set to 5 GiB minus 2 bytes. Sizes strictly below it use a single CopyObject request.
     */
    const val MULTIPART_LIMIT = 5 * 1024L * 1024L * 1024L - 2
  }
}
