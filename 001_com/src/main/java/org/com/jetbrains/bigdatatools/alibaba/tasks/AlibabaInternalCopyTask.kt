/*
 * Copies or moves an OSS object to another OSS location on the server side, addressing the source
 * by bucket, key and version id. copyFile reports progress and resolves overwriting, then uses a
 * single CopyObject request for objects under 100 MiB and a multipart upload-part-copy otherwise.
 * If the copy was not cancelled, a move then deletes the source and the method waits for the
 * target to appear. The multipart path initiates an upload and copies byte ranges in order,
 * collecting ETags, then completes the upload; cancellation or an exception aborts it.
 */
package org.com.jetbrains.bigdatatools.alibaba.tasks

import com.aliyun.oss.model.AbortMultipartUploadRequest
import com.aliyun.oss.model.CompleteMultipartUploadRequest
import com.aliyun.oss.model.CopyObjectRequest
import com.aliyun.oss.model.InitiateMultipartUploadRequest
import com.aliyun.oss.model.PartETag
import com.aliyun.oss.model.UploadPartCopyRequest
import com.jetbrains.bigdatatools.common.filestorages.MultiBucketUtils
import com.jetbrains.bigdatatools.common.rfs.copypaste.model.RfsCopyMoveContext
import com.jetbrains.bigdatatools.common.rfs.copypaste.utils.RfsCopyPasteHelpers
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.task.BaseRfsCopyMoveTask
import org.com.jetbrains.bigdatatools.alibaba.AlibabaOssDriver
import org.com.jetbrains.bigdatatools.alibaba.AlibabaOssFileInfo

class AlibabaInternalCopyTask(fromInfo: AlibabaOssFileInfo,
                              toPath: RfsPath,
                              toDriver: AlibabaOssDriver,
                              val move: Boolean,
                              additionalParams: Map<String, Any?>) : BaseRfsCopyMoveTask(fromInfo, toPath, toDriver, false, additionalParams) {
  override fun copyFile(context: RfsCopyMoveContext,
                        fromInfo: FileInfo,
                        toPath: RfsPath,
                        toDriver: Driver) {
    // The destination driver must be an AlibabaOssDriver, because its client and keyFromPath are
    // needed below.
    toDriver as AlibabaOssDriver
    context.startProceedFile(fromInfo.path.stringRepresentation(), toPath.stringRepresentation(),
                             fromInfo.length)
    // When this returns false the file is skipped entirely: nothing is copied and a move deletes
    // nothing.
    if (!RfsCopyPasteHelpers.resolveOverwriteFileInfo(toDriver, toPath, context))
      return

    // The comparison is strict, so an object of exactly 104857600 bytes takes the multipart path.
    if (fromInfo.length < MULTIPART_LIMIT) {
      simpleFileCopying(fromInfo, toPath, toDriver)
    } else {
      multipartFileCopying(context, fromInfo, toPath, toDriver)
    }

    // A cancelled multipart copy aborts its upload and returns normally, so this check keeps a
    // move from deleting a source that was never copied.
    if (move && !context.isCanceled)
      fromInfo.delete()

    if (!context.isCanceled) {
      // The wait is skipped after cancellation because an aborted multipart copy leaves no target
      // object.
      toDriver.fileInfoManager.waitAppear(toPath)
    }
  }

  private fun simpleFileCopying(fromInfo: FileInfo, toPath: RfsPath, toDriver: AlibabaOssDriver) {
    val client = toDriver.client

    // Throws IllegalStateException when the entry carries no object info.
    val source = (fromInfo as AlibabaOssFileInfo).objectInfo ?: error("No object summary for ${fromInfo.path}")

    val request = CopyObjectRequest(
        source.bucketName, source.key,
        MultiBucketUtils.getBucketName(toPath), toDriver.keyFromPath(toPath)
    )
        .apply {
            // The version id pins the copy to the exact source version that was listed.
            sourceVersionId = source.versionId
        }

    client.copyObject(request)
  }

  private fun multipartFileCopying(copyContext: RfsCopyMoveContext,
                                   fromInfo: FileInfo,
                                   toPath: RfsPath,
                                   toDriver: AlibabaOssDriver) {
    val client = toDriver.client
    val source = (fromInfo as AlibabaOssFileInfo).objectInfo ?: error("No object summary for ${fromInfo.path}")

    val sourceBucketName = source.bucketName
    val sourceKey = source.key
    val sourceVersion = source.versionId

    val destinationBucketName = MultiBucketUtils.getBucketName(toPath)
    val destinationKey = toDriver.keyFromPath(toPath)

    // Step 1: Initialize.
    val contentLength = fromInfo.length
    // Parts grow past PART_SIZE when PART_SIZE would need more than MAX_PARTS parts.
    val partLength = maxOf(PART_SIZE, (contentLength + MAX_PARTS - 1) / MAX_PARTS)

    // Ceiling division: for 105 MiB, partLength stays 10 MiB (105 MiB / 10000 is far below it),
    // giving 10 full parts plus a remainder, so 11 parts.
    var partsCount = (contentLength / partLength).toInt()
    if (contentLength % partLength != 0L) {
        partsCount++
    }

    // The returned upload id ties every part request and the final complete or abort request to
    // this upload.
    val initRequest = InitiateMultipartUploadRequest(destinationBucketName, destinationKey)
    val initResult = client.initiateMultipartUpload(initRequest)
    val uploadId = initResult.uploadId

    // Step 2: Copy parts.
    val partETags = ArrayList<PartETag>()
    try {
    for (i in 0 until partsCount) {
      // Cancellation is checked before each part. Aborting discards the parts already copied, and
      // the normal return lets copyFile skip the delete and the wait.
      if (copyContext.isCanceled) {
        client.abortMultipartUpload(AbortMultipartUploadRequest(destinationBucketName, destinationKey, uploadId))
        return
      }

      // partLength is a Long, so the offset is computed in Long. In the 105 MiB example, part
      // index 10 starts at 100 MiB.
      val firstByte: Long = partLength * i
      // Every part is partLength except the last, which takes the remainder (5 MiB in the 105 MiB
      // example).
      val partSize = if (partLength < (contentLength - firstByte)) partLength else (contentLength - firstByte)

      // Progress is reported as the offset where the current part starts.
      copyContext.updateBytes(firstByte)
      val copyPartRequest = UploadPartCopyRequest(
          sourceBucketName, sourceKey,
          destinationBucketName, destinationKey
      )
          .apply {
              sourceVersionId = sourceVersion
              setUploadId(uploadId)
              setPartSize(partSize)
              // Each part copies the source range from firstByte through firstByte + partSize - 1.
              beginIndex = firstByte
              // OSS part numbers are 1-based.
              partNumber = (i + 1)
          }

      val copyPartResult = client.uploadPartCopy(copyPartRequest)
      // ETags are collected in part-number order, and completion needs all of them.
      partETags.add(copyPartResult.getPartETag())
    }

    // Step 3: Complete.
    val completeRequest = CompleteMultipartUploadRequest(
        destinationBucketName,
        destinationKey,
        uploadId,
        partETags
    )

    // Reached only after every part has been copied without cancellation.
    client.completeMultipartUpload(completeRequest)
    } catch (e: Exception) {
      // A failed abort is attached as a suppressed exception, so the original failure is what
      // propagates.
      try {
        client.abortMultipartUpload(AbortMultipartUploadRequest(destinationBucketName, destinationKey, uploadId))
      } catch (abortError: Exception) {
        e.addSuppressed(abortError)
      }
      throw e
    }
  }

  companion object {
    /**
     * Int constant (104857600 bytes), compared against the Long file length in copyFile.
     */
    private const val MULTIPART_LIMIT = 100 * 1024 * 1024
    private const val PART_SIZE = 10 * 1024 * 1024L
    /**
     * Bounds the number of parts; partLength grows so that partsCount never exceeds it.
     */
    private const val MAX_PARTS = 10000L
  }
}
