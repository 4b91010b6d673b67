/*
 * Downloads a single Azure blob into the local file system. copyFile resolves the source container
 * client from the file's bucket name and passes the object info to downloadBlob. downloadBlob
 * resolves overwrite against the local target, creates parent directories, and downloads the blob
 * version with parallel transfer options from the context. It refreshes the local path only after
 * the blocking download returns.
 */
package org.com.jetbrains.bigdatatools.azure.task

import com.azure.core.util.Context
import com.azure.storage.blob.BlobClient
import com.azure.storage.blob.BlobContainerClient
import com.jetbrains.bigdatatools.common.filestorages.MultiBucketUtils
import com.jetbrains.bigdatatools.common.filestorages.storage.RfsObjectInfo
import com.jetbrains.bigdatatools.common.rfs.copypaste.model.RfsCopyMoveContext
import com.jetbrains.bigdatatools.common.rfs.copypaste.utils.RfsCopyPasteHelpers
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.local.LocalDriver
import com.jetbrains.bigdatatools.common.rfs.driver.task.BaseRfsCopyMoveTask
import org.com.jetbrains.bigdatatools.azure.AzureFileInfo
import java.io.File
import java.nio.file.OpenOption
import java.nio.file.StandardOpenOption

class AzureToLocalCopyTask(fromInfo: AzureFileInfo,
                           toDriver: LocalDriver,
                           toPath: RfsPath) : BaseRfsCopyMoveTask(fromInfo = fromInfo,
                                                                  toPath = toPath,
                                                                  toDriver = toDriver) {
  override fun copyFile(context: RfsCopyMoveContext, fromInfo: FileInfo, toPath: RfsPath, toDriver: Driver) {
    val targetLocalDriver = toDriver as LocalDriver
    val sourceAzureClient = (fromInfo as AzureFileInfo).driver.getContainerClient(
      MultiBucketUtils.getBucketName(fromInfo.path))
    // The !! throws for an info without object metadata, and fromInfo.length becomes the size
    // reported for progress.
    downloadBlob(sourceAzureClient, fromInfo.objectInfo!!, targetLocalDriver, toPath, context, fromInfo.length)
  }

  private fun downloadBlob(sourceAzureClient: BlobContainerClient,
                           sourceObject: RfsObjectInfo,
                           targetDriver: LocalDriver,
                           targetLocalPath: RfsPath,
                           context: RfsCopyMoveContext,
                           size: Long) {
    // Overwrite is resolved before any download work, so a declined overwrite leaves the local
    // file untouched.
    if (!RfsCopyPasteHelpers.resolveOverwriteFileInfo(targetDriver, targetLocalPath, context)) {
      return
    }

    // Unlike AzureToAzureCopyTask, versionId is passed here without a blank check.
    val sourceBlobClient: BlobClient = sourceAzureClient.getBlobVersionClient(sourceObject.key, sourceObject.versionId)

    context.startProceedFile(sourceObject.key, targetLocalPath.stringRepresentation(), size)

    // A target with no parent ends the method after startProceedFile has already been called, and
    // nothing is downloaded.
    val parentPath = targetLocalPath.parent ?: return
    val parentDir = File(targetDriver.canonicalLocalFsPath(parentPath))
    // The mkdirs result is ignored, so an already existing directory does not stop the download.
    parentDir.mkdirs()

    val localPath = targetDriver.canonicalLocalFsPath(targetLocalPath)
    // Transfer options come from the same helper the upload task uses, built from the shared
    // context.
    val options = AzureTaskUtils.createParallelTransferOptions(context)
    // CREATE and TRUNCATE_EXISTING let an existing file be replaced without leftover tail bytes.
    // The nulls keep range, retry options, request conditions and timeout at defaults, and false
    // skips per-range MD5.
    sourceBlobClient.downloadToFileWithResponse(localPath,
                                                null,
                                                options,
                                                null,
                                                null,
                                                false,
                                                setOf<OpenOption>(StandardOpenOption.READ,
                                                                  StandardOpenOption.CREATE,
                                                                  StandardOpenOption.TRUNCATE_EXISTING,
                                                                  StandardOpenOption.WRITE),
                                                null,
                                                Context.NONE
                                               ).let {} // This call will block until the download is finished

    // The refresh runs after the blocking download returns, so it sees the finished file.
    targetDriver.refreshInProject(targetLocalPath)
  }
}
