/*
 * Presents one Azure Blob Storage container as a remote file system. Each path becomes a blob name
 * by prefixing baseDir, and status, listing, directory creation and availability checks all go
 * through a single container client built at construction. A directory is stored as a zero-length
 * blob whose name ends with a slash. A missing blob that is requested as a directory is reported
 * as a synthetic entry instead of null.
 */
package org.jetbrains.hdfsplugin.hdfs.drivers.azure

import com.azure.storage.blob.BlobContainerClient
import com.azure.storage.blob.BlobServiceClientBuilder
import com.azure.storage.blob.models.ListBlobsOptions
import com.jetbrains.bigdatatools.rfs.driver.DriverBase
import com.jetbrains.bigdatatools.rfs.driver.DriverConnectionStatus
import com.jetbrains.bigdatatools.rfs.driver.DriverErrorHandler
import com.jetbrains.bigdatatools.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.rfs.driver.StorageDriver
import com.jetbrains.bigdatatools.rfs.util.withSlash
import com.jetbrains.bigdatatools.util.MessagesBundle
import org.jetbrains.hdfsplugin.icons.Icons
import java.io.ByteArrayInputStream
import java.time.Duration
import javax.swing.Icon

@Suppress("unused")
class AzureDriver(val id: String,
                  val container: String,
                  val baseDir: String = "",
                  val authProvider: BlobServiceClientBuilder.() -> BlobServiceClientBuilder,
                  errorHandler: DriverErrorHandler,
                  externalName: String = "",
                  val endpoint: String) : DriverBase(errorHandler, 30000L), StorageDriver {

  /**
   * Built eagerly during construction; initAzure reads endpoint, container and authProvider, which
   * are already assigned as constructor properties by then.
   */
  val azure: BlobContainerClient = initAzure()

  override fun doRefreshConnection() {}

  override fun doGetFileStatus(path: RfsPath, force: Boolean): FileInfo? {
    return when {
      path.isRoot() -> AzureRootFileInfo(this)
      // A directory may exist only as a prefix of other blobs and have no blob of its own, so a
      // directory path gets a synthetic entry while a missing file path yields null.
      !azure.getBlobClient(blobName(path)).exists() ->
        if (path.isDirectory()) azureFileInfoFromAbsolutePath(blobName(path), isSynthetic = true) else null
      else -> azureFileInfoFromAbsolutePath(blobName(path))
    }
  }


  override fun doListStatus(path: RfsPath): List<AzureFileInfo> {
    val blobPrefix = blobName(path)
    // The "/" delimiter makes the listing return direct children only, with deeper blobs collapsed
    // into prefix entries. For prefix "b/dir/" holding "b/dir/", "b/dir/a" and "b/dir/s/x", the
    // result is "b/dir/a" and "b/dir/s/", because the marker blob equal to the prefix is removed.
    return azure
      .listBlobsByHierarchy("/", ListBlobsOptions().setPrefix(blobPrefix), Duration.ofMillis(timeout - 20))
      ?.map { it.name }
      ?.minus(blobPrefix)
      ?.map(::azureFileInfoFromAbsolutePath) ?: emptyList()
  }

  /**
   * Any exception thrown by the check maps to FAILED instead of propagating.
   */
  override fun doIsAvailable(): DriverConnectionStatus = kotlin.runCatching {
    checkIsAvailableThrowable()
  }.map { DriverConnectionStatus.CONNECTED }.getOrElse { DriverConnectionStatus.FAILED }

  fun checkIsAvailableThrowable() {
    val rootBlobName = blobName(root)
    val blobs = azure.listBlobs(ListBlobsOptions().setPrefix(rootBlobName), Duration.ofMillis(timeout - 20))
    // An empty listing under the root counts as unavailable only if the container is missing; any
    // exception also counts as unavailable (see doIsAvailable).
    if (!blobs.iterator().hasNext() && !azure.exists())
      error("Container does not exist")
  }

  /**
   * Only builds the file info for the name; no blob is written here.
   */
  override fun doCreate(path: RfsPath, overwrite: Boolean): AzureFileInfo {
    return AzureFileInfo(this, blobName(path))
  }

  override fun doMkdir(path: RfsPath): Boolean {
    // The empty upload with overwrite set to true writes the directory marker. It returns true
    // unless the upload throws.
    azure.getBlobClient(blobName(path).withSlash()).upload(ByteArrayInputStream(ByteArray(0)), 0, true)
    return true
  }

  override fun doGetHomeUri(): String {
    return "azure://$container/${baseDir.withSlash()}"
  }

  override val presentableName: String = "${externalName.ifBlank { "Azure" }} (${container.withSlash()}${baseDir.withSlash()})"

  override val driverType: String = AzureDriver.driverTypeId

  override val externalId: String
    get() = id

  /**
   * pathFromBlobName strips the same baseDir prefix that blobName adds, so the two round-trip for
   * blobs under baseDir.
   */
  internal fun blobName(path: RfsPath) = baseDir.withSlash() + path.stringRepresentation()

  internal fun pathFromBlobName(blobName: String) = createRfsPath(blobName.removePrefix(baseDir.withSlash()))

  /**
   * Flat listing with no delimiter, so it returns blobs at every depth under the prefix, not just
   * direct children.
   */
  internal fun listChildBlobs(absolutePath: RfsPath): Sequence<RfsPath> {
    return azure.listBlobs(ListBlobsOptions().setPrefix(blobName(absolutePath)),
                           Duration.ofMillis(timeout - 100)).asSequence().map { pathFromBlobName(it.name) }

  }

  private fun azureFileInfoFromAbsolutePath(path: String,
                                            isSynthetic: Boolean = false) = AzureFileInfo(this, path, isSynthetic)

  /**
   * While the client is built, the context class loader is switched to this plugin's loader so SDK
   * lookups that use it can find the plugin's classes. The finally block restores the old loader
   * even if building fails.
   */
  private fun initAzure(): BlobContainerClient = with(Thread.currentThread()) {
    val oldClassLoader = contextClassLoader
    try {
      contextClassLoader = this@AzureDriver.javaClass.classLoader
      val builder = BlobServiceClientBuilder()
      // The lambda's return value is discarded, so authProvider must configure the builder it
      // receives rather than return a new one.
      builder.authProvider()
      return builder
        .endpoint(endpoint)
        .buildClient().getBlobContainerClient(container)
    }
    finally {
      contextClassLoader = oldClassLoader
    }
  }

  override val icon: Icon = AzureDriver.icon

  /**
   * The first failing rule wins. All rules check the full blob name, so baseDir counts toward the
   * length and segment limits.
   */
  override fun validatePath(path: RfsPath): String? {
    return when {
      blobName(path).isBlank() ->
        MessagesBundle.message("azure.path.notblank")
      blobName(path).length > 1024 ->
        MessagesBundle.message("azure.path.size")
      blobName(path).split("/").any { it.endsWith(".") } ->
        MessagesBundle.message("azure.path.no.trailing.dot")
      blobName(path).split("/").size > 254 ->
        MessagesBundle.message("azure.path.segment.count")
      else -> null
    }
  }

  /**
   * A file "x" and a directory marker "x/" are distinct blob names, so both can exist.
   */
  override fun allowSameNamedFilesAndDirectories(): Boolean {
    return true
  }

  override val allowEmptyDirName: Boolean
    get() = true

  companion object {
    const val driverTypeId = "azure"
    val icon: Icon = Icons.AZURE_ICON
  }
}
