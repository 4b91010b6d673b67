/*
 * Copies one Tencent COS object to another COS location on the server side, and for a move deletes
 * the source afterwards. copyFile first settles overwrite unless FORCE_OVERWRITE is true. It then
 * picks a single CopyObject call below MULTIPART_LIMIT, or a multipart copy of byte ranges at or
 * above it, and finally waits for the destination to appear. The multipart path initiates an
 * upload, copies each range with CopyPart and completes the upload with the collected ETags. It
 * aborts the upload on cancellation or on any thrown error.
 */
package org.com.jetbrains.bigdatatools.tencent.cos.tasks

import com.jetbrains.bigdatatools.common.filestorages.MultiBucketUtils
import com.jetbrains.bigdatatools.common.rfs.copypaste.model.RfsCopyMoveContext
import com.jetbrains.bigdatatools.common.rfs.copypaste.utils.RfsCopyPasteHelpers
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.task.BaseRfsCopyMoveTask
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.qcloud.cos.COSClient
import com.qcloud.cos.model.AbortMultipartUploadRequest
import com.qcloud.cos.model.CompleteMultipartUploadRequest
import com.qcloud.cos.model.CopyObjectRequest
import com.qcloud.cos.model.CopyPartRequest
import com.qcloud.cos.model.InitiateMultipartUploadRequest
import org.com.jetbrains.bigdatatools.tencent.cos.driver.TencentCosDriver
import org.com.jetbrains.bigdatatools.tencent.cos.driver.TencentCosFileInfo

class TencentCosInternalCopyTask(
  fromInfo: TencentCosFileInfo,
  toPath: RfsPath,
  toDriver: TencentCosDriver,
  val move: Boolean,
  additionalParams: Map<String, Any?> = mapOf()
) : BaseRfsCopyMoveTask(fromInfo, toPath, toDriver, false, additionalParams) {

  /**
   * The notice is shown only for moves, because a move is a copy followed by a delete; null means
   * no notice.
   */
  override fun moveUserInfoMessage() = if (move) MessagesBundle.message("move.notice.copy.delete") else null

  override fun copyFile(context: RfsCopyMoveContext, fromInfo: FileInfo, toPath: RfsPath, toDriver: Driver) {
    // Smart-casts the target driver; any other driver type throws ClassCastException here.
    toDriver as TencentCosDriver
    context.startProceedFile(fromInfo.path.stringRepresentation(), toPath.stringRepresentation(), fromInfo.length)
    // Copies nothing when FORCE_OVERWRITE is anything but exactly true and the overwrite
    // resolution for the existing target declines.
    if (additionalParams["FORCE_OVERWRITE"] != true && !RfsCopyPasteHelpers.resolveOverwriteFileInfo(toDriver, toPath, context))
      return

    // A file of exactly 100 MiB is not below the limit, so it takes the multipart path.
    if (fromInfo.length < MULTIPART_LIMIT) {
      simpleFileCopying(fromInfo, toPath, toDriver)
    }
    else {
      multipartFileCopying(context, fromInfo, toPath, toDriver)
    }

    // A cancelled multipart copy is aborted, so the source must stay in place
    if (move && !context.isCanceled) {
      fromInfo.delete()
    }

    if (!context.isCanceled) {
      // Waits until the driver's file info manager sees the new object, so later lookups of toPath
      // find it.
      toDriver.fileInfoManager.waitAppear(toPath)
    }
  }

  private fun simpleFileCopying(fromInfo: FileInfo,
                                toPath: RfsPath,
                                toDriver: TencentCosDriver) {
    val client = toDriver.client
    fromInfo as TencentCosFileInfo
    // The source bucket and key come from the source driver, and the destination bucket and key
    // from the target path, so the copy can cross buckets.
    val copyObjectRequest = CopyObjectRequest(fromInfo.driver.bucketFromPath(fromInfo.path),
                                              fromInfo.driver.keyFromPath(fromInfo.path),
                                              MultiBucketUtils.getBucketName(toPath),
                                              toDriver.keyFromPath(toPath))

    // Copies the specific source version when the object info carries one.
    fromInfo.objectInfo?.versionId?.let { copyObjectRequest.withSourceVersionId(it) }

    // The value is cast to String, so a non-string STORAGE_CLASS throws ClassCastException.
    additionalParams["STORAGE_CLASS"]?.let { storageClass ->
      copyObjectRequest.storageClass = storageClass as String
    }

    client.copyObject(copyObjectRequest)
  }

  private fun multipartFileCopying(context: RfsCopyMoveContext,
                                   fromInfo: FileInfo,
                                   toPath: RfsPath,
                                   toDriver: TencentCosDriver) {

    fromInfo as TencentCosFileInfo
    val client = toDriver.client
    val sourceBucket = fromInfo.driver.bucketFromPath(fromInfo.path)
    val sourceKey = fromInfo.driver.keyFromPath(fromInfo.path)
    val toBucket = MultiBucketUtils.getBucketName(toPath)
    val toKey = toDriver.keyFromPath(toPath)

    val contentLength = fromInfo.length
    // Parts grow past PART_SIZE when PART_SIZE would need more than MAX_PARTS parts.
    val partLength = maxOf(PART_SIZE, (contentLength + MAX_PARTS - 1) / MAX_PARTS)
    // Ceiling division by partLength, so a trailing partial part gets its own part. For example,
    // 105 MiB gives 10 full parts plus 1, so 11 parts.
    var partCount = (contentLength / partLength).toInt()
    if (contentLength % partLength != 0L)
      partCount++

    val request = InitiateMultipartUploadRequest(toBucket, toKey)
    val upResult = client.initiateMultipartUpload(request)

    // The upload id ties every part, the completion and any abort to this one upload.
    val uploadId = upResult.uploadId
    // Every failure after initiation reaches the catch below, so an incomplete upload is aborted
    // rather than left open.
    try {
    val partETags = (0 until partCount).map { partIndex ->
      if (context.isCanceled) {
        client.abortMultipartUpload(AbortMultipartUploadRequest(toBucket, toKey, uploadId))
        return
      }

      val skipBytes = partLength * partIndex
      // Every part is partLength except the last, which takes the remainder. For a 105 MiB file,
      // index 10 skips 100 MiB and copies 5 MiB.
      val size = if (partLength < (contentLength - skipBytes)) partLength else contentLength - skipBytes
      // Byte ranges are inclusive, so a 5 MiB part starting at 100 MiB ends one byte before 105
      // MiB.
      val lastByte = skipBytes + size - 1
      val uploadPartRequest = CopyPartRequest()
      uploadPartRequest.destinationBucketName = toBucket
      uploadPartRequest.destinationKey = toKey
      uploadPartRequest.uploadId = uploadId
      uploadPartRequest.sourceKey = sourceKey
      uploadPartRequest.sourceBucketName = sourceBucket
      fromInfo.objectInfo?.versionId?.let { uploadPartRequest.sourceVersionId = it }
      uploadPartRequest.uploadId = uploadId
      // Part numbers are 1-based while partIndex starts at 0.
      uploadPartRequest.partNumber = partIndex + 1
      uploadPartRequest.firstByte = skipBytes
      uploadPartRequest.lastByte = lastByte
      val uploadPartCopyResult = client.copyPart(uploadPartRequest)
      // Progress is reported as the offset of the last byte copied so far.
      context.updateBytes(lastByte)
      // ETags are collected in part order, and completion needs them to assemble the object.
      uploadPartCopyResult.partETag
    }

    val completeMultipartUploadRequest = CompleteMultipartUploadRequest()
    completeMultipartUploadRequest.bucketName = toBucket
    completeMultipartUploadRequest.key = toKey
    completeMultipartUploadRequest.uploadId = uploadId
    completeMultipartUploadRequest.partETags = partETags
    client.completeMultipartUpload(completeMultipartUploadRequest)
    }
    catch (t: Throwable) {
      // A failed abort is attached as suppressed, so the original error is still the one rethrown.
      runCatching {
        client.abortMultipartUpload(AbortMultipartUploadRequest(toBucket, toKey, uploadId))
      }.exceptionOrNull()?.let { t.addSuppressed(it) }
      throw t
    }
  }

  companion object {
    /**
     * This is an Int in bytes, compared against the Long file length in copyFile.
     */
    const val MULTIPART_LIMIT = 100 * 1024 * 1024 //100mb
    private const val PART_SIZE = 10 * 1024 * 1024L
    private const val MAX_PARTS = 10000L
  }
}
