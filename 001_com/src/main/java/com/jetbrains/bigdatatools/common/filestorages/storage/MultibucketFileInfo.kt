/*
 * Describes a path in a multi-bucket storage: it splits the path into a bucket name and an object
 * key, and works out size, modification time and which actions are allowed. Subclasses supply the
 * driver, the metadata and any bucket or object details.
 */
package com.jetbrains.bigdatatools.common.filestorages.storage

import com.jetbrains.bigdatatools.common.filestorages.MultiBucketUtils
import com.jetbrains.bigdatatools.common.filestorages.storage.meta.StorageFileMeta
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfoBase
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath

abstract class MultibucketFileInfo(final override val path: RfsPath) : FileInfoBase() {
  open val bucketInfo: RfsBucketInfo? = null
  open val objectInfo: RfsObjectInfo? = null

  abstract override val driver: MultibucketDriverBase

  abstract val meta: StorageFileMeta

  val bucketName: String = MultiBucketUtils.getBucketName(path)
  /**
   * Removes the bucket-name prefix and then one leading slash, which leaves the key relative to
   * the bucket.
   */
  val key: String = path.stringRepresentation().removePrefix(bucketName).removePrefix("/")

  /**
   * Gives -1 when there are no object details.
   */
  override val length: Long get() = objectInfo?.size ?: -1L

  override val modificationTime: Long get() = objectInfo?.modified?.time ?: -1L

  override val isMkDirSupport: Boolean get() {
    return driver.isMkDirSupported && !path.isRoot
  }

  override val isCreateFileSupport: Boolean get() {
    return driver.isCreateFileSupported && !path.isRoot
  }

  override val isCopySupport: Boolean get() = !path.isRoot

  override val isMoveSupport: Boolean get() = !path.isRoot && !MultiBucketUtils.isBucket(path)

  override val isActionDeleteSupport: Boolean get() {
    // A path without exactly one segment is always deletable. A one-segment path cannot be deleted
    // if its name is in the driver's basic paths.
    if (path.size != 1) return true
    return !driver.basicPaths.contains(path.name)
  }
}
