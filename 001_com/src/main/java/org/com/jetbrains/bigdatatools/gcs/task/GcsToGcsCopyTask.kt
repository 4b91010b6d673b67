/*
 * Copies or moves objects between locations served by GCS drivers using the storage rewrite API.
 * copyDir walks every blob under the source prefix and maps each one onto the target prefix, while
 * copyFile handles a single blob. Both funnel into copyBlob, which reports progress, resolves
 * overwrites and copies chunk by chunk. A move is a copy followed by deleting the source blob, and
 * the user is told so through moveUserInfoMessage.
 */
package org.com.jetbrains.bigdatatools.gcs.task

import com.google.cloud.storage.Blob
import com.google.cloud.storage.BlobId
import com.google.cloud.storage.Storage
import com.jetbrains.bigdatatools.common.filestorages.MultiBucketUtils
import com.jetbrains.bigdatatools.common.rfs.copypaste.model.RfsCopyMoveContext
import com.jetbrains.bigdatatools.common.rfs.copypaste.utils.RfsCopyPasteHelpers
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.task.BaseRfsCopyMoveTask
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import org.com.jetbrains.bigdatatools.gcs.GcsDriver
import org.com.jetbrains.bigdatatools.gcs.GcsFileInfo
import org.com.jetbrains.bigdatatools.gcs.GcsUtils

class GcsToGcsCopyTask(fromInfo: GcsFileInfo,
                       toDriver: GcsDriver,
                       toPath: RfsPath,
                       private val move: Boolean = false,
                       additionalParams: Map<String, Any?> = emptyMap())
  : BaseRfsCopyMoveTask(fromInfo, toPath, toDriver, additionalParams = additionalParams) {

  override fun moveUserInfoMessage(): String? {
    return if (move) MessagesBundle.message("move.notice.copy.delete") else null
  }

  override fun copyDir(context: RfsCopyMoveContext, fromInfo: FileInfo, toPath: RfsPath, toDriver: Driver) {
    // Both drivers are cast unconditionally, so this code only runs correctly when the source and
    // target drivers are both GcsDriver.
    val sourceDriver = fromDriver as GcsDriver
    val targetDriver = toDriver as GcsDriver

    val sourceAzurePath = sourceDriver.keyFromPath(fromInfo.path)
    val targetAzurePath = targetDriver.keyFromPath(toPath)

    val sourceAzureClient = sourceDriver.gcs
    GcsUtils.processBlobs(sourceDriver, fromInfo.path, true, null) {
      it.forEach { blob ->
        if (context.isCanceled) {
          return@processBlobs false
        }

        val name = blob.name
        // The blob's path relative to the source prefix is kept. For example, source prefix a/,
        // blob a/x/y.txt and target prefix b/ give b/x/y.txt.
        val targetName = targetAzurePath + name.removePrefix(sourceAzurePath)

        copyBlob(sourceAzureClient, blob, targetName, context)
        if (context.isCanceled) return@forEach
      }
      !context.isCanceled
    }
  }

  override fun copyFile(context: RfsCopyMoveContext, fromInfo: FileInfo, toPath: RfsPath, toDriver: Driver) {
    val sourceDriver = fromDriver as GcsDriver
    val targetDriver = toDriver as GcsDriver

    // A file info without a blob is skipped without copying anything.
    val sourceBlob = (fromInfo as GcsFileInfo).blob ?: return
    val targetBlobKey = targetDriver.keyFromPath(toPath)
    val storage = sourceDriver.gcs
    copyBlob(storage, sourceBlob, targetBlobKey, context)
  }

  private fun copyBlob(storage: Storage,
                       sourceBlob: Blob,
                       targetBlobKey: String,
                       context: RfsCopyMoveContext) {
    if (context.isCanceled) return

    val sourceFullName = sourceBlob.bucket + "/" + sourceBlob.name
    // The target bucket always comes from rootToPath, so every copied blob lands in that one
    // bucket whatever its key.
    val targetFullName = MultiBucketUtils.getBucketName(rootToPath) + "/" + targetBlobKey
    context.startProceedFile(sourceFullName, targetFullName, sourceBlob.size)

    val targetBlobId = BlobId.of(MultiBucketUtils.getBucketName(rootToPath), targetBlobKey)
    // Whether the target exists is only checked inside the overwrite resolver. When the resolver
    // returns false, the blob is left alone, and for a move the source is kept.
    if (!RfsCopyPasteHelpers.resolveOverwriteBucketable(MultiBucketUtils.getBucketName(rootToPath), targetBlobKey, context) {
        storage.get(targetBlobId)?.exists() ?: false
      }) return


    val copyRequest = Storage.CopyRequest.newBuilder()
      .setTarget(targetBlobId)
      .setSource(sourceBlob.blobId)
      .build()

    val copyWriter = storage.copy(copyRequest)
    // copyChunk advances the rewrite one step at a time. Cancellation is checked between chunks,
    // and progress is updated with the running total of bytes copied.
    while (!copyWriter.isDone) {
      if (context.isCanceled) return
      copyWriter.copyChunk()
      context.updateBytes(copyWriter.totalBytesCopied)
    }

    // This is reached only after the copy loop finishes without cancellation, so a cancelled move
    // never deletes its source.
    if (move) {
      sourceBlob.delete()
    }
  }
}
