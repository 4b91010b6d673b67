/*
 * Copies a local file into an S3 bucket. It first registers the transfer with the copy context and
 * settles any overwrite conflict. It then picks one of two paths by file length: a single
 * putObject request fed through a progress-monitoring stream, or the shared stream copy helper for
 * files at or above the threshold. Bucket and key are derived from the target path through the
 * driver.
 */
package org.com.jetbrains.bigdatatools.aws.s3.tasks

import com.intellij.openapi.progress.ProcessCanceledException
import com.jetbrains.bigdatatools.common.filestorages.MultiBucketUtils
import com.jetbrains.bigdatatools.common.rfs.copypaste.model.RfsCopyMoveContext
import com.jetbrains.bigdatatools.common.rfs.copypaste.utils.RfsCopyPasteHelpers
import com.jetbrains.bigdatatools.common.rfs.copypaste.utils.RfsCopyProgressMonitorInputStream
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.local.LocalFileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.task.BaseRfsCopyMoveTask
import org.com.jetbrains.bigdatatools.aws.s3.S3DriverCompatible
import software.amazon.awssdk.core.sync.RequestBody
import software.amazon.awssdk.services.s3.S3Client
import software.amazon.awssdk.services.s3.model.PutObjectRequest

/**
 * The false passed to the base task is forwarded unchanged; its meaning is defined by
 * BaseRfsCopyMoveTask.
 */
class LocalToS3CopyTask(fromInfo: FileInfo,
                        toPath: RfsPath,
                        override val toDriver: S3DriverCompatible) : BaseRfsCopyMoveTask(fromInfo, toPath, toDriver,
                                                                                        false) {
  override fun copyFile(context: RfsCopyMoveContext, fromInfo: FileInfo, toPath: RfsPath, toDriver: Driver) {
    // These casts throw ClassCastException if the task is given a non-local source or a non-S3
    // driver; after them both are smart-cast.
    fromInfo as LocalFileInfo
    toDriver as S3DriverCompatible
    val toClient = toDriver.getClientForBucket(MultiBucketUtils.getBucketName(toPath))

    val toBucket = MultiBucketUtils.getBucketName(toPath)
    val toKey = toDriver.keyFromPath(toPath)
    // Progress is reported with the target written as "bucket/key", for example "data/logs/a.txt"
    // for bucket data and key logs/a.txt.
    context.startProceedFile(fromInfo.path.stringRepresentation(), toBucket + "/" + toKey, fromInfo.length)
    // When the overwrite check returns false, the file is skipped and nothing is uploaded.
    if (!RfsCopyPasteHelpers.resolveOverwriteFileInfo(toDriver, toPath, context))
      return

    // Files below the single-upload size limit are uploaded with one request, larger ones are streamed
    if (fromInfo.length < 5368709118L) {
      // For example, a 1,073,741,824-byte file is below the threshold and goes out as one request.
      copyAsSingleFile(fromInfo, toBucket, toKey, toClient, context)
    }
    else {
      RfsCopyPasteHelpers.copyStreams(fromInfo, toDriver, toPath, context)
    }
  }

  private fun copyAsSingleFile(fromInfo: FileInfo, toBucket: String, toKey: String, toClient: S3Client,
                               context: RfsCopyMoveContext) {
    val putObjectRequest = PutObjectRequest.builder()
      .bucket(toBucket)
      .key(toKey)
      .build()

    // The wrapper reports bytes read to the context, so progress advances as the SDK consumes the
    // body.
    val monitorInputStream = RfsCopyProgressMonitorInputStream.createFor(context, fromInfo)
    try {
      toClient.putObject(putObjectRequest,
                         RequestBody.fromInputStream(monitorInputStream, fromInfo.length))
    }
    catch (e: ProcessCanceledException) {
      //pass
    }
    finally {
      // The stream is closed on success, failure and cancellation alike.
      monitorInputStream.close()
    }
  }
}
