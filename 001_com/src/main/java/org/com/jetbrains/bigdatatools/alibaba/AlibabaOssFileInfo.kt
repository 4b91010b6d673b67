/*
 * Models one node of an Alibaba OSS tree: the root, a bucket or an object, identified by driver
 * and path, with optional object or bucket metadata. The companion factories decide which of
 * objectInfo, bucketInfo and bucket are filled; the rest stay null. Delete and rename return task
 * objects that do the work, reads send a GetObject request through the driver's client, and writes
 * go through a multipart-upload stream behind a 1 MiB buffer. Metadata operations are handed to an
 * AlibabaOssFileMeta built from this instance.
 */
package org.com.jetbrains.bigdatatools.alibaba

import com.aliyun.oss.model.Bucket
import com.aliyun.oss.model.GetObjectRequest
import com.aliyun.oss.model.OSSObjectSummary
import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.bigdatatools.common.filestorages.storage.MultibucketFileInfo
import com.jetbrains.bigdatatools.common.filestorages.storage.RfsBucketInfo
import com.jetbrains.bigdatatools.common.filestorages.storage.RfsObjectInfo
import com.jetbrains.bigdatatools.common.filestorages.storage.meta.StorageFileMeta
import com.jetbrains.bigdatatools.common.rfs.driver.ExportFormat
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.task.RemoteFsTask
import com.jetbrains.bigdatatools.common.rfs.driver.task.RfsCopyMoveTask
import org.com.jetbrains.bigdatatools.alibaba.tasks.AlibabaOssDeleteTask
import org.com.jetbrains.bigdatatools.alibaba.tasks.AlibabaOssRenameTask
import org.com.jetbrains.bigdatatools.bucketInfo
import org.com.jetbrains.bigdatatools.objectInfo
import java.io.BufferedOutputStream
import java.io.InputStream
import java.io.OutputStream

class AlibabaOssFileInfo(override val driver: AlibabaOssDriver,
                         path: RfsPath,
                         override val objectInfo: RfsObjectInfo?,
                         override val bucketInfo: RfsBucketInfo?,
                         val bucket: Bucket?) : MultibucketFileInfo(path) {

  override val externalPath: String = "oss://" + path.stringRepresentation()

  /**
   * Built once during construction with this. The meta copies bucketName and key in its own
   * initializer, so it sees the values as they are at this point.
   */
  override val meta: StorageFileMeta = AlibabaOssFileMeta(this)

  override fun doDeleteAsync(): RemoteFsTask {
    return AlibabaOssDeleteTask(driver, path)
  }

  override fun doRenameAsync(newPath: RfsPath, overwrite: Boolean): RfsCopyMoveTask {
    return AlibabaOssRenameTask(this, newPath)
  }

  /**
   * The buffer is required because AlibabaOssOutputStream throws on single-byte writes. Each flush
   * of the buffer becomes one uploaded part. A single write of 1 MiB or more skips the buffer and
   * becomes one part of that size.
   */
  override fun doGetWriteStream(overwrite: Boolean): OutputStream = BufferedOutputStream(AlibabaOssOutputStream(driver, path), 1024 * 1024)

  override fun doGetReadStream(offset: Long, exportFormat: ExportFormat?): InputStream {
    val client = driver.client
    val getObjectRequest = GetObjectRequest(bucketName, key)
    // This is null when no objectInfo was supplied, so in that case no particular version is
    // requested.
    getObjectRequest.versionId = objectInfo?.versionId
    // An end of -1 leaves the range open to the object's end. For example, offset 100 reads from
    // byte 100 onward, and an offset of 0 or less fetches the whole object.
    val request = if (offset > 0) getObjectRequest.withRange(offset, -1) else getObjectRequest
    val obj = client.getObject(request)
    // The caller owns this stream and must close it to release the underlying connection.
    return obj.objectContent
  }

  companion object {
    private val logger = Logger.getInstance(this::class.java)
    fun createRootFileInfo(driver: AlibabaOssDriver): AlibabaOssFileInfo {
      // The root carries no object, bucket info or bucket.
      return AlibabaOssFileInfo(driver, driver.root, null, null, null)
    }

    fun createBucketFileInfo(driver: AlibabaOssDriver, path: RfsPath, bucket: Bucket): AlibabaOssFileInfo {
      // Only bucket entries carry both bucketInfo and the raw Bucket.
      return AlibabaOssFileInfo(driver, path, null, bucket.bucketInfo, bucket = bucket)
    }

    fun createObjectFileInfo(driver: AlibabaOssDriver,
                             path: RfsPath,
                             objectSummary: OSSObjectSummary): AlibabaOssFileInfo {
      // This converts the listing summary through the imported objectInfo extension, so listed
      // objects carry their metadata without a separate request.
      val info = objectSummary.objectInfo
      return AlibabaOssFileInfo(driver, path, info, null, bucket = null)
    }

    fun createObjectFileInfo(driver: AlibabaOssDriver,
                             path: RfsPath,
                             rfsObjectInfo: RfsObjectInfo): AlibabaOssFileInfo {
      return AlibabaOssFileInfo(driver, path, rfsObjectInfo, null, bucket = null)
    }

    fun createForPublicPath(driver: AlibabaOssDriver, path: RfsPath) =
      AlibabaOssFileInfo(driver, path, null, null, null)
  }
}
