/*
 * Acts as a remote file system driver for Google Cloud Storage: it builds a Storage client from
 * the connection settings and maps buckets and blob keys to RfsPath-based FileInfo objects.
 * doRefreshConnection must run before any member that touches gcs, because the getter throws until
 * innerGcs is set. Listing goes through gcs.list with page tokens, a key prefix and an optional
 * "/" delimiter, and each result is wrapped by a GcsFileInfo factory. The lazily built HTTP
 * transport is registered with Disposer under this driver and is only plugged into the client when
 * a proxy is configured.
 */
package org.com.jetbrains.bigdatatools.gcs

import com.google.cloud.http.HttpTransportOptions
import com.google.cloud.storage.Blob
import com.google.cloud.storage.BlobId
import com.google.cloud.storage.BlobInfo
import com.google.cloud.storage.Bucket
import com.google.cloud.storage.BucketInfo
import com.google.cloud.storage.Storage
import com.google.cloud.storage.StorageClass
import com.google.cloud.storage.StorageOptions
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.util.io.URLUtil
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
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.SafeResult
import com.jetbrains.bigdatatools.common.rfs.url.UrlFileOpener
import com.jetbrains.bigdatatools.rfs.util.withSlash
import com.jetbrains.bigdatatools.common.util.BdIdeRegistryUtil
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.gcloud.auth.GcloudAuthFactory
import java.io.OutputStream
import java.nio.channels.Channels
import javax.swing.Icon
import org.com.jetbrains.bigdatatools.gcs.client.GcsApacheHttpTransport
import org.com.jetbrains.bigdatatools.gcs.metainfo.GcsFileMetaInfoProvider
import org.com.jetbrains.bigdatatools.gcs.ui.GcsCreateBucketDialog
import org.jetbrains.hdfsplugin.hdfs.settings.GCSConnectionData
import org.jetbrains.hdfsplugin.icons.Icons
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

class GcsDriver(override val project: Project?,
                override val connectionData: GCSConnectionData) : MultibucketDriverBase(), CloudStorageDriver {
  /**
   * Returned as externalId.
   */
  val id = connectionData.innerId

  override val isMkDirSupported: Boolean = false
  override val icon: Icon = Icons.GCS_ICON
  override val allowEmptyDirName = true
  /**
   * && binds tighter than ||, so this is true when a custom bucket source is set, or when the
   * filter type is MATCH and the filter text is not blank.
   */
  override val isBucketSourceCustom: Boolean =
    connectionData.isBucketSourceCustom || connectionData.bucketFilterType == BucketFilterType.MATCH && connectionData.bucketFilter.isNotBlank()
  /**
   * Not custom gives no paths; a custom bucket source wins over the filter, so with both set only
   * connectionData.bucket is parsed.
   */
  override val basicPaths: List<String> = when {
    !isBucketSourceCustom -> emptyList()
    connectionData.isBucketSourceCustom -> MultiBucketUtils.parseToPaths(connectionData.bucket)
    else -> MultiBucketUtils.parseToPaths(connectionData.bucketFilter)
  }
  override val bucketFilter: String = connectionData.bucketFilter
  override val bucketFilterType = connectionData.bucketFilterType
  override val storageController: CloudStorageController = GcsStorageController(this)
  /**
   * A new provider is created on every access, so callers should not expect to share state through
   * it.
   */
  override val metaInfoProvider: GcsFileMetaInfoProvider
    get() = GcsFileMetaInfoProvider(this)

  override fun createRootFileInfo(): FileInfo = GcsFileInfo.createForRoot(this)
  /**
   * Pages through all buckets and filters each page by name, stopping when there is no next page
   * or the cap is reached. The cap is checked only after a whole page is added, so the result can
   * exceed it: with a cap of 1000 and pages of 300, it stops at 1200.
   */
  override fun getBucketsFromWorkspace(): List<FileInfo> {
    val results = mutableListOf<FileInfo>()
    var nextToken: String? = null
    do {
      val bucketPage = if (nextToken != null) {
        val opts = listOfNotNull(Storage.BucketListOption.pageToken(nextToken)).toTypedArray()
        gcs.list(*opts)
      }
      else {
        gcs.list()
      }
      nextToken = bucketPage.nextPageToken
      val batchFileInfos = bucketPage.values.filter {
        MultiBucketUtils.filterBucket(connectionData.bucketFilter,
                                      connectionData.bucketFilterType,
                                      it.name)
      }.map { GcsFileInfo.createForBucket(this, it) }
      results.addAll(batchFileInfos)
    }
    while (bucketPage.hasNextPage() && results.size < BdIdeRegistryUtil.RFS_MAX_CHILDREN)
    return results.toList()
  }

  /**
   * Created on first use inside buildConnection and disposed together with this driver.
   */
  private val gcsTransport by lazy {
    val gcsTransport = GcsApacheHttpTransport(connectionData)
    Disposer.register(this, gcsTransport)
    gcsTransport
  }

  /**
   * If buildConnection throws, innerGcs keeps its previous value, and the finally block still
   * restores the caller's class loader.
   */
  override fun doRefreshConnection(calledByUser: Boolean) {
    // The connection is built with the plugin class loader as the context class loader
    val oldClassLoader = Thread.currentThread().contextClassLoader
    try {
      Thread.currentThread().contextClassLoader = javaClass.classLoader
      innerGcs = buildConnection(calledByUser)
    }
    finally {
      Thread.currentThread().contextClassLoader = oldClassLoader
    }
  }

  /**
   * Stays null until the first successful refresh.
   */
  private var innerGcs: Storage? = null
  val gcs: Storage
    get() {
      return innerGcs ?: throw IllegalStateException("The connection of ${presentableName} is not inited")
    }

  private fun buildConnection(calledByUser: Boolean): Storage {
    // The credentials are read once here; the built client keeps using that credentials object.
    val credentialsProvider = GcloudAuthFactory.createCredentialProvider(project, connectionData, calledByUser)
    val storageOptions = StorageOptions.newBuilder()
      .setCredentials(credentialsProvider.credentials)

    // True only when customUrl is non-null and non-blank; otherwise the library's default host is
    // used.
    if (connectionData.customUrl?.isBlank() == false) {
      storageOptions.setHost(connectionData.customUrl)
    }

    if (connectionData.projectId != null) {
      storageOptions.setProjectId(connectionData.projectId)
    }

    if (connectionData.proxy != null) {
      val gcsTransportOptions = HttpTransportOptions.newBuilder()
        .setHttpTransportFactory { gcsTransport }
        .build()
      storageOptions.setTransportOptions(gcsTransportOptions)
    }

    return storageOptions.build().service
  }


  /**
   * A path with no key is checked by listing one blob and discarding the result, so only an
   * exception from that call has any effect. A keyed path fails when nothing exists under it.
   */
  override fun getSourceFileInfo(path: String): FileInfo {
    val bucket = MultiBucketUtils.parseBucketNameFromPath(path) ?: ""
    if (bucket.isBlank()) {
      error(HdfsMessagesBundle.message("bucket.name.is.empty.for.path", path))
    }

    val key = MultiBucketUtils.parseKeyNameFromPath(path)
    if (key.isBlank()) {
      gcs.list(bucket, Storage.BlobListOption.pageSize(1)).values.firstOrNull()
      return GcsFileInfo.createForPublicPath(this, root.child(bucket, true))
    }
    else {
      doListBlobs(root.child(path, true), plainList = false, maxCount = 1) ?: error(
        HdfsMessagesBundle.message("hdfs.root.folder.does.not.exist", path))
      return GcsFileInfo.createForPublicPath(this, root.child(path, true))
    }
  }

  /**
   * The marker is the page token from a previous call, and the returned nextPageToken feeds the
   * next one; limit becomes the page size.
   */
  override fun doListObjects(rfsPath: RfsPath,
                             hierarchical: Boolean,
                             marker: String?,
                             limit: Int): RfsObjectListResult {
    val bucket = MultiBucketUtils.getBucketName(rfsPath)
    val key = MultiBucketUtils.getKey(rfsPath)
    val response = gcs.list(bucket,
                            *listOfNotNull(marker?.let { Storage.BlobListOption.pageToken(it) },
                                           Storage.BlobListOption.pageSize(limit.toLong()),
                                           Storage.BlobListOption.prefix(key),
                                           if (hierarchical) Storage.BlobListOption.delimiter("/") else null).toTypedArray())

    // For a file path, every blob is returned under its full bucket/name path, but only if its
    // name, with one leading slash dropped, starts with the key.
    return if (rfsPath.isFile) {
      val values = response.values.filter { it.name.removePrefix("/").startsWith(key) }
        .map { GcsFileInfo.createForBlob(this, createRfsPath(bucket + "/" + it.name), it) }
      RfsObjectListResult(values, false, null)
    }
    else {
      // True when an object is named exactly like the listed prefix, such as a "dir/" placeholder
      // object.
      val isInnerFolder = response.values.any { it.name == key }
      val values = response.values.map {
        val shortName = getShortName(it)
        val childPath = rfsPath.child(shortName, it.isDirectory)
        // Directory entries from the delimiter listing get a null blob, so only real objects carry
        // metadata.
        GcsFileInfo.createForBlob(this, childPath, if (!it.isDirectory) it else null)
      }
      RfsObjectListResult(values, isInnerFolder, response.nextPageToken)
    }
  }

  /**
   * Only buckets are created; deeper folders are not, which matches isMkDirSupported being false.
   */
  override fun doMkdir(path: RfsPath) {
    if (MultiBucketUtils.isBucket(path)) {
      gcs.create(BucketInfo.of(path.name))
    }
  }

  override val externalId: String
    get() = id

  override fun doGetHomeUri() = "gs://"

  override fun getCreateBucketDialog(): CreateBucketDialog = GcsCreateBucketDialog(this)

  /**
   * Fetches the blob, or creates an empty one if it is missing, then opens a writer on it, so
   * bytes written to the stream replace the object's contents.
   */
  override fun doCreateWriteStream(rfsPath: RfsPath, overwrite: Boolean, create: Boolean): OutputStream {
    val fileKey = keyFromPath(rfsPath)

    val info = (gcs.get(MultiBucketUtils.getBucketName(rfsPath), fileKey) ?: gcs.create(
      BlobInfo.newBuilder((BlobId.of(MultiBucketUtils.getBucketName(rfsPath), fileKey))).build()))

    val writer = gcs.writer(info)
    return Channels.newOutputStream(writer)
  }

  /**
   * The callback returns false to stop paging once the results reach min(cap, maxCount); with
   * maxCount = 1, the first non-empty batch ends it. An empty result is reported as null, not as
   * an empty list.
   */
  private fun doListBlobs(path: RfsPath,
                          plainList: Boolean = false,
                          maxCount: Int? = null,
                          fields: List<Storage.BlobField>? = null): List<Blob>? {
    val results = mutableListOf<Blob>()
    GcsUtils.processBlobs(this, path, plainList, fields, maxCount) {
      results.addAll(it.toList())

      return@processBlobs results.size < minOf(BdIdeRegistryUtil.RFS_MAX_CHILDREN, maxCount ?: BdIdeRegistryUtil.RFS_MAX_CHILDREN)
    }
    val result = results.toList()
    return if (result.isEmpty()) null else result
  }

  /**
   * "a/b/c/" gives "c" and "a/file.txt" gives "file.txt".
   */
  private fun getShortName(blob: Blob) = blob.name.removeSuffix("/").takeLastWhile { it != '/' }

  /**
   * Runs the creation through SafeExecutor with the driver timeout, so failures come back inside
   * the SafeResult.
   */
  fun createBucket(bucketName: String, storageClass: StorageClass, enableVersioning: Boolean): SafeResult<Bucket> {
    return SafeExecutor.safeExecute({
      val bucket = BucketInfo.newBuilder(bucketName)
        .setStorageClass(storageClass)
        .setVersioningEnabled(enableVersioning)
        .build()
      gcs.create(bucket)
    }, timeout)
  }

  override fun allowSameNamedFilesAndDirectories() = true

  /**
   * Left empty, so no parent objects are created before a write.
   */
  override fun ensureOrCreateParentDirectory(fullPath: RfsPath, existingInfo: FileInfo?) {

  }

  /**
   * The first matching rule wins. The length is counted in UTF-8 bytes, so 512 two-byte characters
   * (1024 bytes) pass and 513 fail.
   */
  override fun validatePath(path: RfsPath): String? {
    return when {
      keyFromPath(path) == "." || keyFromPath(path) == ".." -> MessagesBundle.message("gcs.path.dot.not.allowed")
      keyFromPath(path).startsWith(".well-known/acme-challenge") -> MessagesBundle.message("gcs.path.no.well.known")
      keyFromPath(path).toByteArray().size > 1024 -> MessagesBundle.message("gcs.path.size")
      keyFromPath(path).contains("[\\r\\n]".toRegex()) -> MessagesBundle.message("gcs.path.no.crlf")
      else -> null
    }
  }

  override fun transformSearchQueryToStringPath(query: String): String {
    val authUrlPrefix = "https://storage.cloud.google.com/"
    return when {
      query.startsWith(authUrlPrefix) -> {
        val fullPath = query.removePrefix(authUrlPrefix)
        URLUtil.unescapePercentSequences(fullPath)
      }
      query.startsWith("http") -> {
        query.split("/b/").last().split("/o/").let {
          val bucketName = URLUtil.unescapePercentSequences(it.first())
          val keyWithSlash = URLUtil.unescapePercentSequences(it.last())
          bucketName.withSlash() + keyWithSlash
        }
      }
      else -> UrlFileOpener.getPath(query).removePrefix("/")
    }
  }

  companion object {
    const val driverTypeId = "gcs"
  }
}
