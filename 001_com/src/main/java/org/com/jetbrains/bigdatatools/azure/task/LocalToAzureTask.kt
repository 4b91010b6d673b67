/*
 * Uploads one local file to an Azure blob. copyFile reports the start of progress and resolves the
 * target container and blob name from the path. It then resolves overwrite against the blob's
 * existence and uploads with parallel transfer options built from the shared context.
 */
package org.com.jetbrains.bigdatatools.azure.task

import com.jetbrains.bigdatatools.common.filestorages.MultiBucketUtils
import com.jetbrains.bigdatatools.common.rfs.copypaste.model.RfsCopyMoveContext
import com.jetbrains.bigdatatools.common.rfs.copypaste.utils.RfsCopyPasteHelpers
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.local.LocalFileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.task.BaseRfsCopyMoveTask
import org.com.jetbrains.bigdatatools.azure.AzureDriver

/**
 * skipIfCopyChildIsNotSupported is forwarded positionally to the base task.
 */
class LocalToAzureTask(fromInfo: LocalFileInfo,
                       toDriver: AzureDriver,
                       toPath: RfsPath,
                       skipIfCopyChildIsNotSupported: Boolean) : BaseRfsCopyMoveTask(fromInfo,
                                                                                     toPath,
                                                                                     toDriver,
                                                                                     skipIfCopyChildIsNotSupported) {
  override fun copyFile(context: RfsCopyMoveContext, fromInfo: FileInfo, toPath: RfsPath, toDriver: Driver) {
    val file = (fromInfo as LocalFileInfo).file
    val driver = toDriver as AzureDriver
    // Progress starts before the overwrite check, so a declined overwrite still counts the file as
    // started.
    context.startProceedFile(fromInfo.path.stringRepresentation(), toPath.stringRepresentation(), fromInfo.length)

    val targetBlobClient = driver
      .getContainerClient(MultiBucketUtils.getBucketName(toPath))
      .getBlobClient(driver.blobName(toPath))

    // The existence check runs inside the lambda, so the helper decides when it is needed; false
    // returns without uploading.
    if (!RfsCopyPasteHelpers.resolveOverwrite(toPath.stringRepresentation(), context) { targetBlobClient.exists() }) {
      return
    }

    val transferOptions = AzureTaskUtils.createParallelTransferOptions(context)
    // The nulls keep headers, access tier, request conditions and timeout at defaults, and the
    // empty map sets no metadata.
    targetBlobClient.uploadFromFile(file.absolutePath, transferOptions, null, emptyMap(), null, null, null)
  }
}
