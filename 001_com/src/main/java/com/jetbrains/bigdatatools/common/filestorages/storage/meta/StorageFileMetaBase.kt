/*
 * Base metadata for a file reached through a CloudStorageDriver. It resolves the bucket versioning
 * status through the driver's storage controller, and it routes presigned URL generation through
 * an error wrapper, leaving subclasses to produce the raw URL.
 */
package com.jetbrains.bigdatatools.common.filestorages.storage.meta

import com.intellij.openapi.util.NlsSafe
import com.jetbrains.bigdatatools.common.filestorages.MultiBucketUtils
import com.jetbrains.bigdatatools.common.filestorages.storage.version.CloudStorageDriver
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.util.withCatchNotifyErrorDialog
import com.jetbrains.bigdatatools.common.util.withCatchStringError

abstract class StorageFileMetaBase(val driver: CloudStorageDriver,
                                   val path: RfsPath) : StorageFileMeta {
  override val bucketVersioningConfiguration: @NlsSafe String?
    get() = withCatchStringError {
      // Only bucket paths query the controller for a status; any other path yields the literal
      // "Unknown".
      if (MultiBucketUtils.isBucket(path))
        driver.storageController.getOrLoadBucketVersionStatus(MultiBucketUtils.getBucketName(path))
      else "Unknown"
    }

  /**
   * Final, so every subclass URL from doGeneratePresignedUrl passes through
   * withCatchNotifyErrorDialog, whose result may be null.
   */
  final override fun generatePresignedUrl(): String? = withCatchNotifyErrorDialog {
    doGeneratePresignedUrl()
  }

  abstract fun doGeneratePresignedUrl(): String
}
