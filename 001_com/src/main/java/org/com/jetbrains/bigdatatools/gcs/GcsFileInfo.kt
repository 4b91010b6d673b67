/*
 * Models one node of a Google Cloud Storage tree (the root, a bucket, or an object) and builds it
 * through companion factories that copy SDK `Blob` and `Bucket` fields into `RfsObjectInfo` or
 * `RfsBucketInfo`. A `BlobId` derived from the object info drives reads and the lazy fetch of the
 * full `Blob` from the driver's `Storage` client. Renames run as a copy task, deletes as a driver
 * task, and writes through the driver's write stream. A `GcsFileMeta` built during construction
 * reads this instance's bucket, key and blob id.
 */
package org.com.jetbrains.bigdatatools.gcs

import com.google.cloud.storage.Blob
import com.google.cloud.storage.BlobId
import com.google.cloud.storage.Bucket
import com.jetbrains.bigdatatools.common.filestorages.storage.MultibucketFileInfo
import com.jetbrains.bigdatatools.common.filestorages.storage.RfsBucketInfo
import com.jetbrains.bigdatatools.common.filestorages.storage.RfsObjectInfo
import com.jetbrains.bigdatatools.common.rfs.driver.ExportFormat
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.task.RemoteFsDeleteTask
import org.com.jetbrains.bigdatatools.gcs.task.GCSDeleteTask
import org.com.jetbrains.bigdatatools.gcs.task.GcsToGcsCopyTask
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle
import java.io.InputStream
import java.io.OutputStream
import java.nio.channels.Channels
import java.util.Date

class GcsFileInfo(
  override val driver: GcsDriver,
  path: RfsPath,
  override val objectInfo: RfsObjectInfo?,
  override val bucketInfo: RfsBucketInfo?,
) : MultibucketFileInfo(path) {
  /**
   * Null for the root, buckets and public paths, because they carry no object info; reads then
   * fail in `doGetReadStream`.
   */
  internal val blobId = objectInfo?.blobId

  override val externalPath: String = "$GC_PREFIX${path.stringRepresentation()}"

  /**
   * Must stay declared after `blobId`, because `GcsFileMeta` copies `fileInfo.blobId` in its
   * constructor and would otherwise see null.
   */
  override val meta: GcsFileMeta = GcsFileMeta(this)

  /**
   * Makes one remote `get` on first access and caches the result; it stays null without object
   * info or when the object does not exist.
   */
  val blob: Blob? by lazy {
    objectInfo?.let { driver.gcs.get(it.blobId) }
  }

  override fun doRenameAsync(newPath: RfsPath, overwrite: Boolean): GcsToGcsCopyTask =
    GcsToGcsCopyTask(this, driver, newPath, true)

  override fun doDeleteAsync(): RemoteFsDeleteTask = GCSDeleteTask(driver, path)

  override fun doGetWriteStream(overwrite: Boolean): OutputStream = driver.getWriteStream(path, overwrite, false).resultOrThrow()

  /**
   * Opens a channel reader on the pinned blob id, seeks to `offset` (0 reads from the start) and
   * wraps the channel as a blocking `InputStream`.
   */
  override fun doGetReadStream(offset: Long, exportFormat: ExportFormat?): InputStream {
    if (blobId == null)
      error(HdfsMessagesBundle.message("cannot.open.read.stream.null.blob", path))

    val reader = driver.gcs.reader(blobId)
    reader.seek(offset)
    return Channels.newInputStream(reader)
  }

  /**
   * Directories count as synthetic, since GCS stores only objects and prefixes stand in for
   * folders.
   */
  override val isSynthetic get() = isDirectory

  companion object {
    private const val GC_PREFIX = "gs://"

    // The object's version id holds the GCS generation number.
    internal val RfsObjectInfo.blobId: BlobId
      get() = BlobId.of(
        this.bucketName, this.key, this.versionId?.toLong(),
      )

    /**
     * The root has neither object nor bucket info, so its `blobId` and `blob` are null.
     */
    fun createForRoot(driver: GcsDriver): GcsFileInfo = GcsFileInfo(driver, driver.root, null, null)

    fun createForBucket(driver: GcsDriver, bucket: Bucket): GcsFileInfo {
      // The bucket node is the root's child named after the bucket and marked as a directory.
      return GcsFileInfo(driver, driver.root.child(bucket.name, true), null, getRfsBucketForBucket(bucket))
    }

    fun createForBlob(driver: GcsDriver, rfsPath: RfsPath, blob: Blob?): GcsFileInfo {
      return GcsFileInfo(driver, rfsPath, blob?.let { getObjectForBlob(it) }, null)
    }

    fun createForPublicPath(driver: GcsDriver, path: RfsPath): GcsFileInfo = GcsFileInfo(driver, path, null, null)

    /**
     * Nullable timestamps become `Date` or null, the generation becomes `versionId`, and null
     * metadata values become empty strings.
     */
    fun getObjectForBlob(blob: Blob): RfsObjectInfo =
      RfsObjectInfo(
        bucketName = blob.bucket,
        key = blob.name,
        size = blob.size,
        modified = blob.updateTime?.let { Date(it) },
        owner = blob.owner?.toString(),
        storageClass = blob.storageClass?.name(),
        eTag = blob.etag,
        versionId = blob.generation?.toString(),
        cachedUrl = blob.selfLink,
        created = blob.createTime?.let { Date(it) },
        cachedTags = blob.metadata?.mapValues { it.value.orEmpty() },
      )

    private fun getRfsBucketForBucket(bucket: Bucket): RfsBucketInfo {
      return RfsBucketInfo(
        bucketName = bucket.name,
        storageClass = bucket.storageClass?.name(),
        owner = bucket.owner?.toString(),
        creationDate = bucket.createTime?.let { Date(it) },
      )
    }

    /**
     * Takes caller-supplied object info, so a specific generation can be addressed through
     * `versionId`.
     */
    fun createObjectFileInfo(driver: GcsDriver, rfsPath: RfsPath, versionInfo: RfsObjectInfo): GcsFileInfo {
      return GcsFileInfo(driver, rfsPath, versionInfo, null)
    }
  }
}
