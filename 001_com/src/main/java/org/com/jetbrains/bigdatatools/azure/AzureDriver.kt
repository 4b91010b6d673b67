/*
 * Connects the remote file system layer to Azure Blob Storage, treating containers as buckets and
 * blob names as keys under them. doRefreshConnection builds a BlobServiceClient and stores it in
 * azure. Every other operation reaches it through the client getter, which rethrows the last
 * connection failure, so a successful refresh must come before listing, writing or creating
 * containers. doListObjects fetches one page per call and turns blob items or prefixes into
 * AzureFileInfo children of the requested path. A directory is a zero-length blob whose name ends
 * in a slash, written by doMkdir.
 */
package org.com.jetbrains.bigdatatools.azure

import com.azure.core.http.rest.PagedIterable
import com.azure.core.util.Context
import com.azure.storage.blob.BlobContainerClient
import com.azure.storage.blob.BlobServiceClient
import com.azure.storage.blob.BlobServiceClientBuilder
import com.azure.storage.blob.models.BlobItem
import com.azure.storage.blob.models.BlobListDetails
import com.azure.storage.blob.models.ListBlobsOptions
import com.azure.storage.blob.models.PublicAccessType
import com.azure.storage.blob.specialized.BlobOutputStream
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsActions
import com.jetbrains.bigdatatools.azure.util.AzureMessagesBundle
import com.jetbrains.bigdatatools.common.filestorages.BucketFilterType
import com.jetbrains.bigdatatools.common.filestorages.MultiBucketUtils
import com.jetbrains.bigdatatools.common.filestorages.storage.MultibucketDriverBase
import com.jetbrains.bigdatatools.common.filestorages.storage.model.RfsObjectListResult
import com.jetbrains.bigdatatools.common.filestorages.storage.version.CloudStorageController
import com.jetbrains.bigdatatools.common.filestorages.storage.version.CloudStorageDriver
import com.jetbrains.bigdatatools.common.rfs.driver.CreateBucketDialog
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.SafeExecutor
import com.jetbrains.bigdatatools.rfs.driver.StorageDriver
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.SafeResult
import com.jetbrains.bigdatatools.common.rfs.driver.metainfo.DriverFileMetaInfoProvider
import com.jetbrains.bigdatatools.rfs.util.withSlash
import java.time.Duration
import javax.swing.Icon
import org.com.jetbrains.bigdatatools.azure.auth.BlobAzureAuthProvider
import org.com.jetbrains.bigdatatools.azure.dialogs.AzureCreateBucketDialog
import org.com.jetbrains.bigdatatools.azure.metainfo.AzureFileMetaInfoProvider
import org.jetbrains.hdfsplugin.hdfs.settings.AzureConnectionData
import org.jetbrains.hdfsplugin.icons.Icons
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

class AzureDriver(override val connectionData: AzureConnectionData,
                  override val project: Project?) : MultibucketDriverBase(), StorageDriver, CloudStorageDriver {
  /**
   * Null until doRefreshConnection succeeds, and set back to null when a refresh fails; callers
   * read it through client.
   */
  var azure: BlobServiceClient? = null
  /**
   * Failure from the most recent refresh, kept so client can rethrow it; cleared on success.
   */
  private var connectionError: Throwable? = null

  override val storageController: CloudStorageController = AzureStorageController(this)
  val endpoint: String = connectionData.endpoint

  /**
   * && binds tighter than ||, so this is true for an explicit container setting, or for a MATCH
   * filter whose text is not blank.
   */
  override val isBucketSourceCustom: Boolean = connectionData.isBucketSourceCustom ||
                                               connectionData.bucketFilterType == BucketFilterType.MATCH && connectionData.bucketFilter.isNotBlank()

  /**
   * Empty unless the source is custom; an explicit container setting wins over the filter text
   * when both apply.
   */
  override val basicPaths: List<String> = when {
    !isBucketSourceCustom -> emptyList()
    connectionData.isBucketSourceCustom -> MultiBucketUtils.parseToPaths(connectionData.container)
    else -> MultiBucketUtils.parseToPaths(connectionData.bucketFilter)
  }

  override val bucketFilter: String = connectionData.bucketFilter

  override val bucketFilterType: BucketFilterType = connectionData.bucketFilterType
  override val icon: Icon = Icons.AZURE_ICON
  /**
   * Example: blank name and the single basic path "logs" give "Azure (logs)"; with zero or two or
   * more paths there is no suffix.
   */
  override val presentableName: String = connectionData.name.ifBlank { "Azure" } + if (basicPaths.size == 1) " (${basicPaths.first()})" else ""

  override var isMkDirSupported = false
    private set

  override val allowEmptyDirName: Boolean = true

  override val metaInfoProvider: DriverFileMetaInfoProvider
    get() = AzureFileMetaInfoProvider(this)

  override fun createRootFileInfo(): AzureFileInfo = AzureFileInfo.createRootFileInfo(this)


  /**
   * Lists every container on the account and keeps those whose name passes the configured filter,
   * so it throws when no client is available.
   */
  override fun getBucketsFromWorkspace(): List<AzureFileInfo> =
    client.listBlobContainers().map { AzureFileInfo.createContainerFileInfo(this, it) }.filter {
      MultiBucketUtils.filterBucket(connectionData.bucketFilter, connectionData.bucketFilterType, it.name)
    }


  override fun getCreateBucketDialog(): CreateBucketDialog = AzureCreateBucketDialog(this)

  /**
   * The first path segment must name a container, or this throws; otherwise the result is a
   * container-rooted file info for the whole path.
   */
  override fun getSourceFileInfo(path: String): FileInfo {
    val container = MultiBucketUtils.parseBucketNameFromPath(path) ?: ""
    if (container.isBlank()) {
      throw Exception(AzureMessagesBundle.message("container.name.is.empty.for.path", path))
    }
    val keyPath = MultiBucketUtils.parseKeyNameFromPath(path)
    // The one-item probe listing runs first even for a blank key, but only a non-blank key with no
    // entries under it raises the error.
    if (!isChildrenExists(container, keyPath) && keyPath.isNotBlank()) {
      throw Exception(HdfsMessagesBundle.message("hdfs.root.folder.does.not.exist", path))
    }
    return AzureFileInfo.createCustomContainerFileInfo(prefixPath = path, driver = this)
  }

  /**
   * On failure the client is cleared and the error recorded before rethrowing, so later client
   * calls report this same failure.
   */
  override fun doRefreshConnection(calledByUser: Boolean) {
    try {
      azure = createClient(calledByUser)
      this.connectionError = null
    }
    catch (t: Throwable) {
      this.azure = null
      this.connectionError = t
      throw t
    }
  }

  val client: BlobServiceClient
    get() = azure ?: throw (connectionError ?: Throwable("Client is not inited"))

  /**
   * Authentication setup is handed to BlobAzureAuthProvider, which gets the builder along with
   * calledByUser and the connection data.
   */
  private fun createClient(calledByUser: Boolean): BlobServiceClient {
    val builder = BlobServiceClientBuilder()
    BlobAzureAuthProvider.setUpFor(project, builder, calledByUser, connectionData)
    return builder.buildClient()
  }

  /**
   * Returns the first rule the blob name breaks, or null when it passes. Example: "a/b./c" fails
   * the trailing-dot rule on segment "b.". More than 253 slashes exceeds the segment limit.
   */
  override fun validatePath(path: RfsPath): String? {
    when {
      blobName(path).isBlank() -> {
        return AzureMessagesBundle.message("azure.path.notblank")
      }
      blobName(path).length > 1024 -> {
        return AzureMessagesBundle.message("azure.path.size")
      }
      blobName(path).split("/").any { it.endsWith(".") } -> {
        return AzureMessagesBundle.message("azure.path.no.trailing.dot")
      }
      blobName(path).split("/").size > 254 -> {
        return AzureMessagesBundle.message("azure.path.segment.count")
      }
      else -> {
        return null
      }
    }
  }

  /**
   * Writes an empty blob named with a trailing slash. The overwrite flag is true, so an existing
   * marker is replaced rather than causing an error.
   */
  override fun doMkdir(path: RfsPath) {
    val key = blobName(path)
    val container = getContainerClient(MultiBucketUtils.getBucketName(path))
    container.getBlobClient(key.withSlash()).upload(ByteArray(0).inputStream(), 0, true)
  }

  override fun doCreateWriteStream(rfsPath: RfsPath, overwrite: Boolean, create: Boolean): BlobOutputStream {
    val blobClient = getContainerClient(MultiBucketUtils.getBucketName(rfsPath)).getBlobClient(blobName(rfsPath))
    // The overwrite flag is passed through to the block blob stream; the data is written to the
    // blob named by the full key.
    return blobClient.blockBlobClient.getBlobOutputStream(overwrite)
  }

  @NlsActions.ActionText
  override fun getCreateBucketText(): String = AzureMessagesBundle.message("rfs.create.bucket.action.title")

  /**
   * Nothing to create here: blob names are flat, so a blob under a slashed name exists without any
   * parent blobs.
   */
  override fun ensureOrCreateParentDirectory(fullPath: RfsPath, existingInfo: FileInfo?) = Unit

  override val externalId: String
    get() = connectionData.innerId

  override fun allowSameNamedFilesAndDirectories(): Boolean = true

  override fun doGetHomeUri(): String = "azure://"

  internal fun blobName(path: RfsPath): String = keyFromPath(path)

  override fun doListObjects(rfsPath: RfsPath, hierarchical: Boolean, marker: String?, limit: Int): RfsObjectListResult {
    val blobName = blobName(rfsPath)

    // The service call gives up 20 ms before the driver's own timeout value.
    val timeout = Duration.ofMillis(timeout - 20)

    val listBlobsOptions = ListBlobsOptions()
    listBlobsOptions.maxResultsPerPage = limit
    listBlobsOptions.prefix = blobName
    // All optional details are switched off, so each item carries only its name and basic
    // properties.
    listBlobsOptions.details = BlobListDetails().apply {
      retrieveCopy = false
      retrieveDeletedBlobs = false
      retrieveSnapshots = false
      retrieveVersions = false
      retrieveUncommittedBlobs = false
      retrieveTags = false
      retrieveMetadata = false
    }
    // With the "/" delimiter, deeper names collapse into prefix items whose isPrefix is true. A
    // flat listing returns every blob under the prefix.
    val iterable = if (hierarchical) {
      getContainerClient(MultiBucketUtils.getBucketName(rfsPath)).listBlobsByHierarchy("/", listBlobsOptions, timeout)
    }
    else {
      getContainerClient(MultiBucketUtils.getBucketName(rfsPath)).listBlobs(listBlobsOptions, timeout)
    }
    // Only the page starting at marker is read. Its continuation token is returned so the caller
    // can request the next page, and it is null after the last page.
    val pagedResponse = iterable.iterableByPage(marker).firstOrNull()
    val response = pagedResponse?.elements?.toList()

    // A null response counts as true. A listing that lacks an item named exactly blobName gives
    // false.
    val currentObject = response?.any { it.name == blobName } ?: true
    // Example: listing "dir/" returns "dir/" and "dir/a.txt", so isFolderObject is true and the
    // "dir/" marker is dropped from the children.
    val isFolderObject = blobName.endsWith("/") && currentObject

    // Children hang off the path itself when it is a directory, else off its parent, or off the
    // path when there is no parent.
    val rootFolderPath = if (rfsPath.isDirectory) rfsPath else rfsPath.parent ?: rfsPath
    val fileInfos = response?.asSequence()?.filterNot { isFolderObject && it.name == blobName }?.map {
      // Keeps the last segment after dropping one trailing slash: "dir/sub/" gives "sub" and
      // "dir/a.txt" gives "a.txt".
      val name = it.name.removeSuffix("/").takeLastWhile { ch -> ch != '/' }
      val childPath = rootFolderPath.child(name, it.isPrefix ?: false)
      // The blob item is attached only to file children; directory and prefix children get none.
      AzureFileInfo.createObjectFileInfo(this, childPath, blobItem = if (childPath.isFile) it else null)
    }?.toList() ?: emptyList()

    return RfsObjectListResult(fileInfos, isFolderObject, pagedResponse?.continuationToken)
  }

  /**
   * Uses the same options as doListObjects, but always lists flat and returns the lazy iterable
   * over every page. The page size is set only when countPerPage is given.
   */
  internal fun requestBlobsIterable(rfsPath: RfsPath,
                                    countPerPage: Int? = null): PagedIterable<BlobItem> {

    val blobName = blobName(rfsPath)

    val timeout = Duration.ofMillis(timeout - 20)

    val listBlobsOptions = ListBlobsOptions()
    countPerPage?.let {
      listBlobsOptions.maxResultsPerPage = it
    }

    listBlobsOptions.prefix = blobName
    listBlobsOptions.details = BlobListDetails().apply {
      retrieveCopy = false
      retrieveDeletedBlobs = false
      retrieveSnapshots = false
      retrieveVersions = false
      retrieveUncommittedBlobs = false
      retrieveTags = false
      retrieveMetadata = false
    }

    return getContainerClient(MultiBucketUtils.getBucketName(rfsPath)).listBlobs(listBlobsOptions, timeout)
  }

  internal fun getContainerClient(container: String): BlobContainerClient = client.getBlobContainerClient(container)

  /**
   * True when a flat listing limited to one entry under container/key yields at least one child.
   */
  private fun isChildrenExists(container: String, key: String) =
    doListObjects(createRfsPath("$container/$key"), false, null, 1).fileInfos.isNotEmpty()

  /**
   * Creates the container with no metadata and the given access type, under the driver timeout,
   * and yields its client.
   */
  fun createBucket(bucketName: String, accessType: PublicAccessType?): SafeResult<BlobContainerClient> =
    SafeExecutor.safeExecute({ client.createBlobContainerWithResponse(bucketName, null, accessType, Context.NONE).value }, timeout)

  companion object {
    const val driverTypeId = "azure"
  }
}
