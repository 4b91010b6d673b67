package org.com.jetbrains.bigdatatools.azure.task

import com.azure.storage.blob.models.ParallelTransferOptions
import com.jetbrains.bigdatatools.common.rfs.copypaste.model.RfsCopyMoveContext

/**
 * Builds Azure transfer options for copy and move tasks.
 */
object AzureTaskUtils {
  fun createParallelTransferOptions(context: RfsCopyMoveContext): ParallelTransferOptions {
    // Uses 1 MiB blocks and at most two concurrent transfers, and forwards each progress byte
    // count to the copy context.
    return ParallelTransferOptions()
      .setBlockSizeLong(1024L * 1024)
      .setMaxConcurrency(2)
      .setProgressReceiver { bytes: Long -> context.updateBytes(bytes) }
  }
}
