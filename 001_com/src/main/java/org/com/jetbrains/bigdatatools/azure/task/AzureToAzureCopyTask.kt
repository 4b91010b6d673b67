/*
 * Copies or moves blobs between Azure containers using the service's own copy, so no data passes
 * through the client. Both copyDir and copyFile resolve container clients and target blob names
 * from the paths. Each then hands the blob to copyBlob, which resolves overwrite, starts the copy
 * from the source blob URL and polls it while reporting byte progress to the shared context. In
 * move mode the source blob is deleted only after the copy reports success. Cancellation in the
 * context stops the blob loop and cancels a pending copy.
 */
package org.com.jetbrains.bigdatatools.azure.task

import com.azure.core.util.polling.LongRunningOperationStatus
import com.azure.core.util.polling.PollResponse
import com.azure.storage.blob.BlobContainerClient
import com.azure.storage.blob.models.BlobCopyInfo
import com.jetbrains.bigdatatools.common.filestorages.MultiBucketUtils
import com.jetbrains.bigdatatools.common.filestorages.storage.RfsObjectInfo
import com.jetbrains.bigdatatools.common.rfs.copypaste.model.RfsCopyMoveContext
import com.jetbrains.bigdatatools.common.rfs.copypaste.utils.RfsCopyPasteHelpers
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.task.BaseRfsCopyMoveTask
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import org.com.jetbrains.bigdatatools.azure.AzureDriver
import org.com.jetbrains.bigdatatools.azure.AzureFileInfo
import org.com.jetbrains.bigdatatools.azure.objectInfo

/**
 * The move flag turns the task into copy-then-delete, and additionalParams is passed through to
 * the base task unchanged.
 */
class AzureToAzureCopyTask(fromInfo: AzureFileInfo,
                           toDriver: AzureDriver,
                           toPath: RfsPath,
                           private val move: Boolean = false,
                           additionalParams: Map<String, Any?> = mapOf())
  : BaseRfsCopyMoveTask(fromInfo = fromInfo,
                        toPath = toPath,
                        toDriver = toDriver,
                        additionalParams = additionalParams) {

  /**
   * A notice is returned only in move mode, because a move here is a copy followed by deleting the
   * source; copy mode returns null.
   */
  override fun moveUserInfoMessage(): String? = if (move) {
    MessagesBundle.message("move.notice.copy.delete")
  }
  else null

  override fun copyDir(context: RfsCopyMoveContext, fromInfo: FileInfo, toPath: RfsPath, toDriver: Driver) {
    val sourceAzureDriver = fromDriver as AzureDriver
    val targetAzureDriver = toDriver as AzureDriver

    // Each listed name is expected to start with the source blob name, so that prefix can be
    // stripped when building target names below.
    val blobs = sourceAzureDriver.requestBlobsIterable(fromInfo.path)

    val sourceAzurePath = sourceAzureDriver.blobName(fromInfo.path)
    val targetAzurePath = targetAzureDriver.blobName(toPath)

    val sourceContainer = MultiBucketUtils.getBucketName(fromInfo.path)
    val sourceAzureClient = (fromInfo as AzureFileInfo).driver.getContainerClient(sourceContainer)
    val targetAzureClient = toDriver.getContainerClient(
      MultiBucketUtils.getBucketName(toPath))

    for (blobItem in blobs) {
      // Cancellation is checked between blobs, so blobs already copied stay at the target.
      if (context.isCanceled) {
        return
      }
      val name = blobItem.name
      // The blob name is rebased from the source prefix onto the target prefix, e.g. prefixes "a/"
      // and "b/" turn "a/x/y.txt" into "b/x/y.txt"; removePrefix leaves a name without the prefix
      // unchanged.
      val targetName = targetAzurePath + name.removePrefix(sourceAzurePath)
      val info = blobItem.objectInfo(sourceContainer)
      val contentLength: Long = blobItem.properties.contentLength
      copyBlob(sourceAzureClient, info, targetAzureClient, targetName, context, contentLength)
    }
  }

  override fun copyFile(context: RfsCopyMoveContext, fromInfo: FileInfo, toPath: RfsPath, toDriver: Driver) {
    val targetAzureDriver = toDriver as AzureDriver
    // The !! throws if this info carries no object metadata.
    val sourceAzureInfo = (fromInfo as AzureFileInfo).objectInfo!!
    val targetAzurePath = targetAzureDriver.blobName(toPath)

    val sourceAzureClient = fromInfo.driver.getContainerClient(
      MultiBucketUtils.getBucketName(fromInfo.path))
    val targetAzureClient = targetAzureDriver.getContainerClient(
      MultiBucketUtils.getBucketName(toPath))

    copyBlob(sourceAzureClient, sourceAzureInfo, targetAzureClient, targetAzurePath, context, fromInfo.length)
  }

  private fun copyBlob(sourceAzureClient: BlobContainerClient,
                       sourceObjectInfo: RfsObjectInfo,
                       targetAzureClient: BlobContainerClient,
                       targetAzurePath: String,
                       context: RfsCopyMoveContext,
                       size: Long) {
    // A version client is used only for a non-blank versionId; otherwise, or if
    // getBlobVersionClient yields null, the current blob client is used.
    val sourceBlobClient = sourceObjectInfo.versionId?.takeIf { it.isNotBlank() }?.let {
      sourceAzureClient.getBlobVersionClient(sourceObjectInfo.key, sourceObjectInfo.versionId)
      ?: sourceAzureClient.getBlobClient(sourceObjectInfo.key)
    } ?: sourceAzureClient.getBlobClient(sourceObjectInfo.key)

    val sourceBlobClientUrl = sourceBlobClient.blobUrl

    context.startProceedFile(sourceObjectInfo.key, targetAzurePath, size)

    val targetClient = targetAzureClient.getBlobClient(targetAzurePath)
    // The lambda lets the helper check whether the target exists before deciding; false skips this
    // blob without error.
    if (!RfsCopyPasteHelpers.resolveOverwrite(targetAzurePath, context) { targetClient.exists() }) {
      return
    }
    // The second argument is the poll interval, and null keeps the SDK default.
    val startCopy = targetClient.beginCopy(sourceBlobClientUrl, null)

    var poll: PollResponse<BlobCopyInfo>
    do {
      // Cancelling the pending service-side copy keeps it from running on after the user stops the
      // task.
      if (context.isCanceled) {
        startCopy.cancelOperation()
        return
      }
      val prop = targetClient.getProperties()
      // copyProgress has the form "copied/total", e.g. "1048576/4194304" reports 1048576 bytes; a
      // non-numeric first part reports 0.
      val cur = prop.copyProgress.split("/").first().toLongOrNull() ?: 0
      context.updateBytes(cur)
      poll = startCopy.poll()
    } while (!poll.status.isComplete)

    // Deleting only on success leaves the source intact after a failed or cancelled copy; the
    // delete addresses the blob by name alone, without a version id.
    if (move && poll.status == LongRunningOperationStatus.SUCCESSFULLY_COMPLETED) {
      sourceAzureClient.getBlobClient(sourceBlobClient.blockBlobClient.blobName).delete()
    }
  }
}
