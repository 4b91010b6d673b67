/*
 * Represents one node of a Tencent COS tree: the root, a bucket or an object, depending on which
 * of bucketInfo and objectInfo is set. Reads fetch the object through the driver's COS client,
 * pinned to a version when one is known and starting at an optional offset. Writes, renames and
 * deletes are handed to a single-piece upload stream, an internal copy task and a delete task
 * built from the same driver. Companion factories build instances from COS SDK Bucket and
 * COSObjectSummary values or from plain paths.
 */
package org.com.jetbrains.bigdatatools.tencent.cos.driver

import com.jetbrains.bigdatatools.common.filestorages.storage.MultibucketFileInfo
import com.jetbrains.bigdatatools.common.filestorages.storage.RfsBucketInfo
import com.jetbrains.bigdatatools.common.filestorages.storage.RfsObjectInfo
import com.jetbrains.bigdatatools.common.rfs.driver.ExportFormat
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.task.RemoteFsTask
import com.jetbrains.bigdatatools.common.rfs.driver.task.RfsCopyMoveTask
import com.qcloud.cos.model.Bucket
import com.qcloud.cos.model.COSObjectSummary
import com.qcloud.cos.model.GetObjectRequest

import java.io.InputStream
import java.io.OutputStream

import org.com.jetbrains.bigdatatools.tencent.cos.tasks.TencentCosDeleteTask
import org.com.jetbrains.bigdatatools.tencent.cos.tasks.TencentCosInternalCopyTask

class TencentCosFileInfo(override val driver: TencentCosDriver,
                         path: RfsPath,
                         override val bucketInfo: RfsBucketInfo?,
                         override val objectInfo: RfsObjectInfo?) : MultibucketFileInfo(path) {
  override val externalPath = "cos://${path.stringRepresentation()}"
  /**
   * Nodes without object info, such as the root, buckets and public paths, report -1.
   */
  override val length: Long = objectInfo?.size?.toLong() ?: -1
  /**
   * Uses the same -1 fallback when there is no object info or no modified date.
   */
  override val modificationTime: Long = objectInfo?.modified?.time ?: -1
  override val meta = TencentCosFileMeta(this)

  /**
   * Every write goes through one single-piece upload stream for this path.
   */
  override fun doGetWriteStream(overwrite: Boolean): OutputStream = TencentCosSinglePieceUploadOutputStream(driver, path)

  /**
   * A rename is carried out as an internal copy task from this node to newPath.
   */
  override fun doRenameAsync(newPath: RfsPath, overwrite: Boolean): RfsCopyMoveTask = TencentCosInternalCopyTask(
    this, newPath, driver, true)

  override fun doDeleteAsync(): RemoteFsTask = TencentCosDeleteTask(driver, path)

  override fun doGetReadStream(offset: Long, exportFormat: ExportFormat?): InputStream {
    val client = driver.client
    // The object key comes from the driver's path-to-key mapping.
    var req = GetObjectRequest(bucketName, driver.keyFromPath(path))
    // With a known versionId, the read fetches that version. Without one, the request has no
    // version set.
    objectInfo?.versionId?.let { req = req.withVersionId(it) }
    // An offset of 0 sends no Range, so the whole object is read. An offset of 100 asks for byte
    // 100 through the end.
    if (offset > 0) {
      // -1 means read up to the end of the object
      req = req.withRange(offset, -1)
    }
    // The content stream is returned directly, so the caller must close it.
    val obj = client.getObject(req)
    return obj.objectContent
  }

  companion object {
    /**
     * The root carries neither bucket nor object info.
     */
    fun createRootFileInfo(driver: TencentCosDriver) = TencentCosFileInfo(driver, driver.root, null, null)
    fun createBucketFileInfo(driver: TencentCosDriver, path: RfsPath, bucket: Bucket): TencentCosFileInfo {
      // Only the name, owner display name and creation date come from the SDK bucket. The owner
      // may be absent, which leaves that field null.
      return TencentCosFileInfo(driver, path, RfsBucketInfo(bucket.name, null, bucket.owner?.displayName, bucket.creationDate),
                                null)
    }

    fun createObjectFileInfo(driver: TencentCosDriver, path: RfsPath, objectSummary: COSObjectSummary): TencentCosFileInfo {
      // Copies the summary's bucket, key, size, date, owner, storage class and eTag into an
      // RfsObjectInfo.
      val objectInfo = RfsObjectInfo(objectSummary.bucketName, objectSummary.key,
                                     objectSummary.size.toLong(),objectSummary.lastModified,
                                     objectSummary.owner?.displayName, objectSummary.storageClass, objectSummary.eTag, null)
      // The named argument selects the RfsObjectInfo overload below.
      return createObjectFileInfo(driver, path, objectInfo = objectInfo)
    }

    /**
     * A public path has no metadata, so its length and modification time are -1.
     */
    fun createForPublicPath(driver: TencentCosDriver, path: RfsPath) = TencentCosFileInfo(driver, path, null, null)

    fun createObjectFileInfo(driver: TencentCosDriver, rfsPath: RfsPath, objectInfo: RfsObjectInfo): TencentCosFileInfo = TencentCosFileInfo(driver,
                                                                                                                              rfsPath,
                                                                                                                              null,
                                                                                                                              objectInfo)
  }

}
