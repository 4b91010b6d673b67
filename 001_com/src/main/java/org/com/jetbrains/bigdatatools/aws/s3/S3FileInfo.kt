/*
 * Represents one node of an S3 tree (the root, a bucket, an object or a key prefix) and maps file
 * operations onto S3 tasks and client calls. The kind of node depends on which of bucketInfo and
 * objectInfo the companion factories fill in. The root and prefixes carry neither, buckets carry
 * only bucketInfo, and objects carry only objectInfo. Rename, delete and write hand off to task
 * and stream classes built on the driver, while reads call the client the driver picks for this
 * path.
 */
package org.com.jetbrains.bigdatatools.aws.s3

import com.jetbrains.bigdatatools.common.filestorages.MultiBucketUtils
import com.jetbrains.bigdatatools.common.filestorages.storage.MultibucketFileInfo
import com.jetbrains.bigdatatools.common.filestorages.storage.RfsBucketInfo
import com.jetbrains.bigdatatools.common.filestorages.storage.RfsObjectInfo
import com.jetbrains.bigdatatools.common.rfs.driver.ExportFormat
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.task.RemoteFsTask
import com.jetbrains.bigdatatools.common.rfs.driver.task.RfsCopyMoveTask
import org.com.jetbrains.bigdatatools.aws.s3.tasks.S3DeleteTask
import org.com.jetbrains.bigdatatools.aws.s3.tasks.S3InternalCopyTask
import org.com.jetbrains.bigdatatools.aws.s3.tasks.S3SinglePieceUploadOutputStream
import software.amazon.awssdk.services.s3.model.GetObjectRequest
import software.amazon.awssdk.services.s3.model.S3Object
import java.io.InputStream
import java.io.OutputStream

class S3FileInfo(override val driver: S3DriverCompatible, path: RfsPath,
                 override val bucketInfo: RfsBucketInfo?,
                 override val objectInfo: RfsObjectInfo?) : MultibucketFileInfo(path) {
  /**
   * Rename is delegated to an internal copy task built with true and an empty map.
   */
  override fun doRenameAsync(newPath: RfsPath, overwrite: Boolean): RfsCopyMoveTask =
    S3InternalCopyTask(this, newPath, driver, true, mapOf())

  override fun doDeleteAsync(): RemoteFsTask = S3DeleteTask(driver, path)

  override fun doGetWriteStream(overwrite: Boolean): OutputStream = S3SinglePieceUploadOutputStream(driver, path)

  override fun doGetReadStream(offset: Long, exportFormat: ExportFormat?): InputStream {
    // Passes the version recorded in objectInfo, if any, so the read targets that object version.
    var getObjectRequest = GetObjectRequest.builder().bucket(bucketName).key(key).versionId(objectInfo?.versionId)
    if (offset > 0) {
      // The range is open-ended: offset 100 gives bytes=100-, reading from byte 100 to the end.
      // Offset 0 sends no range and fetches the whole object.
      getObjectRequest = getObjectRequest.range("bytes=$offset-") //  symbol '-' is important here
    }
    return client.getObject(getObjectRequest.build())
  }


  /**
   * Looked up on every access, so each call asks the driver afresh which client serves this path.
   */
  internal val client get() = driver.getClientForPath(path)

  override val externalPath: String = driver.getHomeUri() + path.stringRepresentation()
  override val meta = S3FileMeta(this)


  companion object {
    // The root node is the driver's root path with neither bucket nor object info.
    fun createRootFileInfo(driver: S3DriverCompatible) = S3FileInfo(driver, driver.root, null, null)

    fun createBucketFileInfo(driver: S3DriverCompatible, path: RfsPath, bucketInfo: RfsBucketInfo): S3FileInfo = S3FileInfo(driver, path,
                                                                                                                            bucketInfo, null)

    fun createObjectFileInfo(driver: S3DriverCompatible, path: RfsPath,
                             objectSummary: S3Object): S3FileInfo {
      // The bucket name is taken from the path itself, not from the S3Object summary.
      val objectInfo = S3Utils.s3ObjectToRfsObject(MultiBucketUtils.getBucketName(path), objectSummary)
      return createObjectFileInfo(driver, path, objectInfo)
    }

    internal fun createObjectFileInfo(driver: S3DriverCompatible, path: RfsPath, objectInfo: RfsObjectInfo) =
      S3FileInfo(driver, path, null, objectInfo)

    // A prefix carries no info, just like the root, so only its path tells the two apart.
    fun createPrefixFileInfo(driver: S3DriverCompatible, path: RfsPath) = S3FileInfo(driver, path, null, null)
  }
}
