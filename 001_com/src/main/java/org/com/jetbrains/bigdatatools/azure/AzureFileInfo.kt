/*
 * Models one node of an Azure Blob storage tree: the account root, a container, a custom prefix or
 * a single blob. Companion factories decide which of objectInfo, bucketInfo, container and blob
 * are set for each kind of node. A lazily built BlobClient, found from the path's bucket name and
 * the object's key and version, serves both read and write streams. Both streams reject
 * directories. Rename is delegated to a copy task, and delete to a delete task keyed by path.
 */
package org.com.jetbrains.bigdatatools.azure

import com.azure.storage.blob.BlobClient
import com.azure.storage.blob.BlobContainerClient
import com.azure.storage.blob.models.BlobContainerItem
import com.azure.storage.blob.models.BlobItem
import com.azure.storage.blob.models.BlobRange
import com.azure.storage.blob.specialized.BlockBlobClient
import com.jetbrains.bigdatatools.common.filestorages.MultiBucketUtils
import com.jetbrains.bigdatatools.common.filestorages.storage.MultibucketFileInfo
import com.jetbrains.bigdatatools.common.filestorages.storage.RfsBucketInfo
import com.jetbrains.bigdatatools.common.filestorages.storage.RfsObjectInfo
import com.jetbrains.bigdatatools.rfs.driver.DriverException
import com.jetbrains.bigdatatools.common.rfs.driver.ExportFormat
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.task.RfsCopyMoveTask
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import org.com.jetbrains.bigdatatools.azure.task.AzureDeleteTask
import org.com.jetbrains.bigdatatools.azure.task.AzureToAzureCopyTask
import java.io.InputStream
import java.io.OutputStream

class AzureFileInfo(override val driver: AzureDriver,
                    path: RfsPath,
                    override val objectInfo: RfsObjectInfo?,
                    override val bucketInfo: RfsBucketInfo?,
                    val container: BlobContainerItem?,
                    val blob: BlobItem?) : MultibucketFileInfo(path) {
  /**
   * Built on first use rather than at construction. Without objectInfo (root, container, prefix
   * or a new file) the blob name is the path's key and versionId is null.
   */
  internal val client: BlobClient by lazy {
    // The container comes from the path's bucket segment, not from the container field, so it
    // works even when container is null.
    val container: BlobContainerClient = driver.getContainerClient(MultiBucketUtils.getBucketName(path))
    container.getBlobVersionClient(objectInfo?.key ?: key, objectInfo?.versionId)
  }

  /**
   * Built eagerly from this instance during construction.
   */
  override val meta: AzureFileMeta = AzureFileMeta(this)

  /**
   * The home URI is followed directly by the path's string form, with no separator added.
   */
  override val externalPath: String = "${driver.getHomeUri()}${path.stringRepresentation()}"

  override fun doRenameAsync(newPath: RfsPath, overwrite: Boolean): RfsCopyMoveTask {
    // Rename runs as an AzureToAzureCopyTask from this file to newPath, with the last argument set
    // to true.
    return AzureToAzureCopyTask(this, driver, newPath, true)
  }

  override fun doDeleteAsync(): AzureDeleteTask {
    // Only the path is handed to the task, with no version from objectInfo.
    return AzureDeleteTask(driver, path)
  }

  override fun doGetReadStream(offset: Long, exportFormat: ExportFormat?): InputStream {
    // Checked before touching client, so the lazy client is never built just to fail on a
    // directory.
    if (isDirectory) {
      throw DriverException(MessagesBundle.message("rfs.error.no.read.stream.for.directory", externalPath))
    }
    // BlobRange with only an offset reads from that byte to the end of the blob; null means no
    // request conditions.
    return client.openInputStream(BlobRange(offset), null)
  }

  override fun doGetWriteStream(overwrite: Boolean): OutputStream {
    if (isDirectory) {
      throw DriverException(MessagesBundle.message("rfs.error.no.write.stream.for.directory", externalPath))
    }
    val blockBlobClient: BlockBlobClient = client.blockBlobClient
    // With overwrite false the Azure SDK refuses to write over an existing blob.
    return blockBlobClient.getBlobOutputStream(overwrite)
  }

  companion object {
    fun createRootFileInfo(driver: AzureDriver): AzureFileInfo = AzureFileInfo(driver, driver.root, null, null, null, null)

    fun createContainerFileInfo(driver: AzureDriver, container: BlobContainerItem): AzureFileInfo {
      // The container name becomes a directory child of the root, and its bucket info comes from
      // the container item.
      return AzureFileInfo(driver, driver.root.child(container.name, true), null, container.getBucketInfo(), container, null)
    }

    fun createCustomContainerFileInfo(driver: AzureDriver, prefixPath: String): AzureFileInfo {
      // There is no container item here, so bucketInfo and container stay null for a prefix typed
      // in by the user.
      return AzureFileInfo(driver, driver.root.child(prefixPath, true), null, null, null, null)
    }

    fun createObjectFileInfo(driver: AzureDriver, rfsPath: RfsPath, blobItem: BlobItem?): AzureFileInfo {
      // A null blobItem leaves objectInfo null, so client falls back to the path's key and no
      // version.
      val objectInfo = blobItem?.objectInfo(MultiBucketUtils.getBucketName(rfsPath))
      return AzureFileInfo(driver, rfsPath, objectInfo, null, null, blobItem)
    }

    fun createObjectFileInfo(driver: AzureDriver, rfsPath: RfsPath, objectInfo: RfsObjectInfo): AzureFileInfo {
      // For callers that already hold object info but no BlobItem, blob is left null.
      return AzureFileInfo(driver, rfsPath, objectInfo, null, null, null)
    }
  }
}
