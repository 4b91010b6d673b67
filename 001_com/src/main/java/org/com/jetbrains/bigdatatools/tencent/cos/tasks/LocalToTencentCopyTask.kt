/*
 * Uploads one local file to a Tencent COS bucket. copyFile registers the file with the copy
 * context, asks whether an existing target may be overwritten, and then picks a transfer by size.
 * Smaller files go through one PutObject request carrying an MD5 and a progress-reporting stream,
 * and larger ones go through the shared stream copy helper.
 */
package org.com.jetbrains.bigdatatools.tencent.cos.tasks

import com.intellij.openapi.progress.ProcessCanceledException
import com.jetbrains.bigdatatools.common.filestorages.MultiBucketUtils.getBucketName
import com.jetbrains.bigdatatools.common.rfs.copypaste.model.RfsCopyMoveContext
import com.jetbrains.bigdatatools.common.rfs.copypaste.utils.RfsCopyPasteHelpers
import com.jetbrains.bigdatatools.common.rfs.copypaste.utils.RfsCopyProgressMonitorInputStream
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.local.LocalFileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.task.BaseRfsCopyMoveTask
import com.qcloud.cos.COSClient
import com.qcloud.cos.model.ObjectMetadata
import com.qcloud.cos.model.PutObjectRequest
import com.qcloud.cos.utils.Md5Utils
import org.com.jetbrains.bigdatatools.tencent.cos.driver.TencentCosDriver

class LocalToTencentCopyTask(fromInfo: FileInfo, toPath: RfsPath, override val toDriver: TencentCosDriver) : BaseRfsCopyMoveTask(
  fromInfo, toPath, toDriver, false) {
  override fun copyFile(context: RfsCopyMoveContext, fromInfo: FileInfo, toPath: RfsPath, toDriver: Driver) {
    fromInfo as LocalFileInfo
    toDriver as TencentCosDriver
    val toClient = toDriver.client
    // Bucket and key are both derived from the target path, and the key is scoped to that bucket.
    val toBucket = getBucketName(toPath)
    val toKey = toDriver.keyFromPath(toPath)
    // Progress is started before the overwrite check, so a file that is skipped has still been
    // announced to the context.
    context.startProceedFile(fromInfo.path.stringRepresentation(), "$toBucket/$toKey", fromInfo.length)


    // A false result means the target must not be replaced, and the file is left uncopied.
    if (!RfsCopyPasteHelpers.resolveOverwriteFileInfo(toDriver, toPath, context)) return

    // Files below 100 MB are uploaded with a single request, larger ones are streamed
    val chunkSize = 100L * 1024 * 1024
    // The check is strict, so a file of exactly 104857600 bytes takes the stream path, and one of
    // 104857599 bytes is sent in one request.
    if (fromInfo.length < chunkSize) {
      copyAsSingleFile(fromInfo, toBucket, toKey, toClient, context)
    }
    else {
      RfsCopyPasteHelpers.copyStreams(fromInfo, toDriver, toPath, context)
    }
  }

  private fun copyAsSingleFile(fromInfo: FileInfo, toBucket: String, toKey: String, toClient: COSClient, context: RfsCopyMoveContext) {
    fromInfo as LocalFileInfo
    val objectMetadata = ObjectMetadata()
    // Computing the MD5 reads the whole file once before the upload reads it again, and setting
    // contentMD5 lets the service check the received body against it.
    val contentMd5 = Md5Utils.md5AsBase64(fromInfo.file)
    objectMetadata.contentMD5 = contentMd5
    objectMetadata.contentLength = fromInfo.length
    // Reading from this stream reports the uploaded bytes to the context as progress.
    val monitorInputStream = RfsCopyProgressMonitorInputStream.createFor(context, fromInfo)
    val putObjectRequest = PutObjectRequest(toBucket, toKey,
                                            monitorInputStream, objectMetadata)
    // Cancellation during putObject ends quietly without rethrowing, and the finally block closes
    // the stream on success, on cancellation and on any other exception.
    try {
      toClient.putObject(putObjectRequest)
    }
    catch (ignored: ProcessCanceledException) {}
    finally {
      monitorInputStream.close()
    }
  }
}
