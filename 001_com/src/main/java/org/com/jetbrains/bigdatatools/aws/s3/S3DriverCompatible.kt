/*
 * Connects to S3 or an S3-compatible endpoint and maps buckets, key prefixes and objects onto the
 * remote file system model. A request path is split into bucket and key, and the bucket's region
 * is resolved through the storage controller. The code then takes a per-region client from a
 * shared cache, sends an SDK request, and turns the response into S3FileInfo entries. Clients, and
 * any SSH tunnels opened while building them, are registered with the driver as their disposer, so
 * they live exactly as long as the driver. Subclasses supply the regions offered when creating a
 * bucket, and may change the endpoint, the client overrides and the multi-region behaviour.
 */
package org.com.jetbrains.bigdatatools.aws.s3

import com.google.common.cache.CacheBuilder
import com.google.common.cache.CacheLoader
import com.google.common.cache.LoadingCache
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.NlsSafe
import com.jetbrains.bigdatatools.common.connection.exception.BdtConfigurationException
import com.jetbrains.bigdatatools.common.connection.exception.BdtConnectionException
import com.jetbrains.bigdatatools.common.connection.exception.BdtHttpProxyAuthenticationException
import com.jetbrains.bigdatatools.common.connection.exception.BdtTunnelException
import com.jetbrains.bigdatatools.common.connection.exception.BdtUnexpectedConnectionException
import com.jetbrains.bigdatatools.common.connection.tunnel.BdtSshTunnelService
import com.jetbrains.bigdatatools.common.filestorages.BucketFilterType
import com.jetbrains.bigdatatools.common.filestorages.MultiBucketUtils
import com.jetbrains.bigdatatools.common.filestorages.storage.MultibucketDriverBase
import com.jetbrains.bigdatatools.common.filestorages.storage.RfsBucketInfo
import com.jetbrains.bigdatatools.common.filestorages.storage.model.RfsObjectListResult
import com.jetbrains.bigdatatools.common.filestorages.storage.version.CloudStorageController
import com.jetbrains.bigdatatools.common.filestorages.storage.version.CloudStorageDriver
import com.jetbrains.bigdatatools.common.rfs.driver.CreateBucketDialog
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.SafeExecutor
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.SafeResult
import com.jetbrains.bigdatatools.common.rfs.driver.metainfo.DriverFileMetaInfoProvider
import com.jetbrains.bigdatatools.rfs.util.withSlash
import com.jetbrains.bigdatatools.common.settings.components.RenderableEntity
import com.jetbrains.bigdatatools.common.util.BdIdeRegistryUtil
import com.jetbrains.bigdatatools.common.util.BdtUrlUtils
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.common.util.withPluginClassLoader
import java.io.OutputStream
import java.util.Date
import javax.swing.Icon
import org.com.jetbrains.bigdatatools.aws.common.connection.AwsConnectionUtils
import org.com.jetbrains.bigdatatools.aws.common.connection.auth.AwsAuthUtil
import org.com.jetbrains.bigdatatools.aws.common.connection.auth.common.BdtAwsCredentialsProvider
import org.com.jetbrains.bigdatatools.aws.common.driver.AwsCredentialController
import org.com.jetbrains.bigdatatools.aws.common.settings.AwsProxySettings
import org.com.jetbrains.bigdatatools.aws.common.ui.AwsUiUtil
import org.com.jetbrains.bigdatatools.aws.s3.metainfo.S3FileMetaInfoProvider
import org.com.jetbrains.bigdatatools.aws.s3.tasks.S3SinglePieceUploadOutputStream
import org.com.jetbrains.bigdatatools.aws.s3.ui.S3CreateBucketDialog
import org.jetbrains.hdfsplugin.hdfs.settings.S3CompatibleConnectionData
import org.jetbrains.hdfsplugin.icons.Icons
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle
import software.amazon.awssdk.core.client.config.ClientOverrideConfiguration
import software.amazon.awssdk.core.sync.RequestBody
import software.amazon.awssdk.regions.Region
import software.amazon.awssdk.services.s3.S3Client
import software.amazon.awssdk.services.s3.S3ClientBuilder
import software.amazon.awssdk.services.s3.S3Configuration
import software.amazon.awssdk.services.s3.model.BucketVersioningStatus
import software.amazon.awssdk.services.s3.model.CreateBucketRequest
import software.amazon.awssdk.services.s3.model.HeadBucketRequest
import software.amazon.awssdk.services.s3.model.ListObjectsV2Request
import software.amazon.awssdk.services.s3.model.PutBucketVersioningRequest
import software.amazon.awssdk.services.s3.model.PutObjectRequest
import software.amazon.awssdk.services.s3.model.S3Exception
import software.amazon.awssdk.services.s3.model.VersioningConfiguration

/**
 * Base S3 driver built from one connection's settings. Unless a provider is passed in, credentials
 * come from the connection's primary authentication.
 */
abstract class S3DriverCompatible(override val connectionData: S3CompatibleConnectionData,
                                  override val project: Project?,
                                  @NlsSafe val baseRegion: String,
                                  val customEndpoint: String?,
                                  private val isTest: Boolean,
                                  protected val credentialsProvider: BdtAwsCredentialsProvider = AwsAuthUtil.getPrimaryAuthentication(
                                    connectionData).credentialsProvider) : MultibucketDriverBase(), CloudStorageDriver {
  /**
   * When false, every request goes to the base-region client and no bucket-region lookup is made.
   */
  open val isMultiRegion = true

  override val storageController: CloudStorageController = S3StorageController(this)

  val credentialController = AwsCredentialController(credentialsProvider)

  /**
   * Keyed by region name, so at most one client exists per region. A client is built on the first
   * request for its region, and its close is tied to the driver's disposal.
   */
  protected val clients: LoadingCache<String, S3Client> = CacheBuilder.newBuilder().maximumSize(10000).build(object : CacheLoader<String, S3Client>() {
    override fun load(key: String): S3Client {
      return buildClient(key).also {
        Disposer.register(this@S3DriverCompatible, Disposable { it.close() })
      }
    }
  })

  val proxy: AwsProxySettings? by lazy { connectionData.proxy }

  protected val id: String by lazy { connectionData.innerId }

  /**
   * The bucket source counts as custom when buckets are listed explicitly, or when a non-blank
   * MATCH filter names them.
   */
  final override val isBucketSourceCustom = connectionData.isBucketSourceCustom || (connectionData.bucketFilterType == BucketFilterType.MATCH && connectionData.bucketFilter.isNotBlank())
  /**
   * operationTimeout is read as seconds and converted to milliseconds, so "30" gives 30000. If it
   * is missing or not a number, the default RFS timeout is used once for a custom source and four
   * times otherwise.
   */
  override val timeout: Long = (connectionData.operationTimeout?.toLongOrNull()?.let { it * 1000 } ?: (if (isBucketSourceCustom) 1 else 4) * BdIdeRegistryUtil.RFS_DEFAULT_TIMEOUT.toLong())
  protected override val bucketFilter = connectionData.bucketFilter
  protected override val bucketFilterType = connectionData.bucketFilterType
  protected override val allowEmptyDirName = true
  override val icon = getDriverIcon()

  /**
   * With no custom source, the list is empty and buckets come from listing the account. Otherwise
   * the paths are parsed from the explicit bucket field, or else from the filter text.
   */
  final override val basicPaths = when {
    !isBucketSourceCustom -> listOf()
    connectionData.isBucketSourceCustom -> MultiBucketUtils.parseToPaths(connectionData.bucket)
    else -> MultiBucketUtils.parseToPaths(connectionData.bucketFilter)
  }

  /**
   * Shows the connection name and auth kind, plus the custom bucket paths in parentheses when
   * there are any.
   */
  override val presentableName: String =
    "${connectionData.name} [${AwsUiUtil.getAuthName(connectionData)}]" + (if (isBucketSourceCustom) " (${basicPaths.joinToString { it }})" else "")

  /**
   * Looked up in the client cache on each access rather than stored.
   */
  private val baseClient: S3Client
    get() = getClientForRegion(baseRegion)

  /**
   * Runs the normal refresh inside the credential controller's wrapper and passes along whether
   * the user started the refresh.
   */
  override fun doRefreshConnection(calledByUser: Boolean) = credentialController.wrapWithAllowDialogs(calledByUser) {
    super.doRefreshConnection(calledByUser)
  }

  /**
   * Lists one page under the path's key prefix. In hierarchical mode the "/" delimiter makes
   * sub-folders come back as common prefixes instead of their contents. marker is the continuation
   * token of the previous page, and limit caps the keys returned.
   */
  override fun doListObjects(rfsPath: RfsPath, hierarchical: Boolean, marker: String?, limit: Int): RfsObjectListResult {
    val bucketName = MultiBucketUtils.getBucketName(rfsPath)

    val keyPrefix = MultiBucketUtils.getKey(rfsPath)

    val s3Client = getClientForBucket(bucketName)
    val request = ListObjectsV2Request.builder()
      .bucket(bucketName)
      .continuationToken(marker)
      .prefix(keyPrefix)
      .maxKeys(limit)
      .delimiter(if (hierarchical) "/" else null)
      .build()
    val response = s3Client.listObjectsV2(request)

    // folders are returned as objects: "folder/"
    val isFolderObject = if (keyPrefix.endsWith("/")) {
      // True only when the prefix is a folder path and the listing holds the placeholder object
      // for that same folder, e.g. prefix "a/b/" with an object "a/b/".
      response.contents().find { it.key() == keyPrefix } != null
    }
    else false

    // Children are named relative to a directory: a directory path is used as is, a file path uses
    // its parent, and the path itself is used when there is no parent.
    val rootFolderPath = if (rfsPath.isDirectory) rfsPath else rfsPath.parent ?: rfsPath

    // The folder's own placeholder is skipped. Each entry is named by the last key segment after
    // any trailing slash is removed: "a/b/c.txt" gives "c.txt" and "a/b/d/" gives "d".
    val responseObjects = response.contents()
      .filter { !(isFolderObject && (it.key() == keyPrefix)) }
      .map { s3Object ->
        S3FileInfo.createObjectFileInfo(this,
                                        rootFolderPath.child(s3Object.key().removeSuffix("/").takeLastWhile { it != '/' }, false),
                                        s3Object)
      }

    // Common prefixes become directory entries, e.g. "a/b/d/" becomes the child directory "d".
    val responseFolders = response.commonPrefixes()
      .filter { !(isFolderObject && (it.prefix().removeSuffix("/") == keyPrefix)) }
      .map { prefix ->
        S3FileInfo.createPrefixFileInfo(this,
                                        rootFolderPath.child(prefix.prefix().removeSuffix("/").takeLastWhile { it != '/' }, true))
      }

    // Folders come before files. The next continuation token is passed back for paging.
    return RfsObjectListResult(responseFolders + responseObjects, isFolderObject, response.nextContinuationToken())
  }

  override fun createRootFileInfo() = S3FileInfo.createRootFileInfo(this)

  /**
   * Uses the base-region client when region is null and turns versioning on only after the bucket
   * exists. It then waits until the new bucket shows up under root, so callers can see it at once.
   * Failures and the driver timeout are handled by SafeExecutor.
   */
  open fun createBucket(bucketName: String, region: String?, enableVersion: Boolean): SafeResult<Unit> = SafeExecutor.safeExecute({
    val s3Client = getClientForRegion(region)
    s3Client.createBucket(CreateBucketRequest.builder().bucket(bucketName).build())
    if (enableVersion) {
      val versioningConfiguration = VersioningConfiguration.builder().status(BucketVersioningStatus.ENABLED).build()
      val putBucketVersioningRequest = PutBucketVersioningRequest.builder()
        .bucket(bucketName)
        .versioningConfiguration(versioningConfiguration)
        .build()

      s3Client.putBucketVersioning(putBucketVersioningRequest)
    }
    fileInfoManager.waitAppear(root.child(bucketName, true))
  }, timeout)

  /**
   * A bucket-level path creates a bucket. A deeper path is stored as an empty object at its key,
   * and only when empty directories are supported; otherwise error() throws.
   */
  override fun doMkdir(path: RfsPath) {
    if (MultiBucketUtils.isBucket(path))
      getClientForPath(path).createBucket(CreateBucketRequest.builder().bucket(bucketFromPath(path)).build())
    else {
      if (!isMkDirSupported)
        error(HdfsMessagesBundle.message("s3.empty.directories.not.allowed"))
      else
        getClientForPath(path).putObject(
          PutObjectRequest.builder().bucket(bucketFromPath(path)).key(keyFromPath(path)).build(),
          RequestBody.empty())
    }
  }

  /**
   * Every write goes through a single-piece upload, whatever the overwrite and create flags say.
   */
  override fun doCreateWriteStream(rfsPath: RfsPath, overwrite: Boolean, create: Boolean): OutputStream = S3SinglePieceUploadOutputStream(this,
                                                                                                                                         rfsPath)

  override fun getCreateBucketDialog(): CreateBucketDialog = S3CreateBucketDialog(this)

  /**
   * Left empty, so writing a file does not create placeholder objects for its parent folders.
   */
  override fun ensureOrCreateParentDirectory(fullPath: RfsPath, existingInfo: FileInfo?) {}

  fun getClientForPath(path: RfsPath): S3Client {
    return getClientForBucket(MultiBucketUtils.getBucketName(path))
  }

  /**
   * A null region falls back to baseRegion. A cache miss builds and registers a new client.
   */
  protected open fun getClientForRegion(region: String?): S3Client {
    return clients[region ?: baseRegion]
  }

  /**
   * In multi-region mode the bucket's region is resolved through the storage controller first, so
   * requests reach the bucket's own region.
   */
  open fun getClientForBucket(bucketName: String): S3Client {
    if (!isMultiRegion) return baseClient
    val region = storageController.getOrLoadBucketRegion(bucketName)
    return getClientForRegion(region)
  }

  /**
   * Asks through the base-region client and falls back to baseRegion when no region is reported.
   */
  open fun loadBucketRegion(bucket: String): String {
    return S3Utils.getRegionForBucketV2(baseClient, bucket) ?: baseRegion
  }

  /**
   * Maps HTTP status to the plugin's error types: 407 to proxy authentication, 403 to S3
   * authentication, and any other status to an unexpected connection error.
   */
  private fun wrapException(e: S3Exception): BdtConnectionException =
    when {
      e.statusCode() in listOf(407) -> BdtHttpProxyAuthenticationException(e)
      e.statusCode() in listOf(403) -> S3AuthenticationException(e)
      else -> BdtUnexpectedConnectionException(e)
    }


  /**
   * Lists every bucket through the base client, then applies the name filter. Only when region
   * filtering is on and the driver is multi-region are buckets outside baseRegion dropped. That
   * step runs on a parallel stream because each region lookup may need a request. Creation
   * instants become Date values.
   */
  override fun getBucketsFromWorkspace(): List<S3FileInfo> = withPluginClassLoader {
    val buckets = try {
      baseClient.listBuckets().buckets()
    }
    catch (e: S3Exception) {
      throw wrapException(e)
    }

    return buckets.filter {
      MultiBucketUtils.filterBucket(connectionData.bucketFilter, connectionData.bucketFilterType, it.name())
    }.parallelStream().filter {
      if (connectionData.bucketFilterByRegion != true || !isMultiRegion) true else {
        val bucketRegion = storageController.getOrLoadBucketRegion(it.name())
        bucketRegion == baseRegion
      }
    }.toList().map {
      S3FileInfo.createBucketFileInfo(this, root.child(it.name(), true),
                                      RfsBucketInfo(it.name(), null, null, Date(it.creationDate().toEpochMilli())))
    }
  }

  /**
   * Checks that a user-entered source path exists before it is shown. A blank bucket name fails at
   * once.
   */
  override fun getSourceFileInfo(path: String): S3FileInfo = withPluginClassLoader {
    val bucketPath = MultiBucketUtils.parseBucketNameFromPath(path)
    val bucketName = bucketPath ?: ""
    if (bucketName.isBlank())
      error(HdfsMessagesBundle.message("bucket.name.is.empty.for.path", path))

    val keyPath = MultiBucketUtils.parseKeyNameFromPath(path)

    val s3Client = getClientForBucket(bucketName)
    val rfsBucketInfo = RfsBucketInfo(bucketName = bucketName)

    // For a key, a one-key listing under the key with a trailing slash is enough to show that the
    // folder has content. An empty result is treated as a missing folder.
    if (keyPath.isNotBlank()) {
      val listObjectsRequest = ListObjectsV2Request.builder().bucket(bucketName).delimiter("/").prefix(withSlash(keyPath)).maxKeys(1)
        .build()
      val res = s3Client.listObjectsV2(listObjectsRequest)
      if (keyPath.isNotBlank() && !res.hasContents() && !res.hasCommonPrefixes()) {
        error(HdfsMessagesBundle.message("hdfs.root.folder.does.not.exist", path))
      }
    }
    else {
      // For a bare bucket, a HEAD request checks that it exists and can be reached; the SDK throws
      // if it cannot.
      s3Client.headBucket(HeadBucketRequest.builder().bucket(bucketName).build())
    }

    // The result is always shaped as a bucket entry at root.child(path), even when the path
    // includes a key.
    return S3FileInfo.createBucketFileInfo(this, root.child(path, true), rfsBucketInfo)
  }

  private fun buildClient(region: String): S3Client {
    return clientBuilder(region).build()
  }

  /**
   * Any endpoint, whether custom or tunnelled, is set as an override with path-style addressing,
   * so bucket names go in the URL path rather than the host. The region is always set because the
   * SDK needs it for signing. The HTTP client gets the proxy and trust-all-SSL settings, and
   * credentials come from the credential controller.
   */
  protected open fun clientBuilder(region: String): S3ClientBuilder {
    val s3ClientBuilder = S3Client.builder()
    val s3ConfigBuilder = S3Configuration.builder()
    val finalEndpoint = getEndpointForConnection(region)
    if (finalEndpoint != null) {
      s3ClientBuilder.endpointOverride(BdtUrlUtils.getUri(finalEndpoint))
      s3ClientBuilder.region(Region.of(region))
      s3ConfigBuilder.pathStyleAccessEnabled(true)
    }
    else {
      s3ClientBuilder.region(Region.of(region))
    }
    s3ClientBuilder.httpClient(AwsConnectionUtils.createHttpClient(proxy, connectionData.trustAllSsl == true))
    s3ClientBuilder.credentialsProvider(credentialController.credentials)
    s3ClientBuilder.serviceConfiguration(s3ConfigBuilder.build())
    getClientOverrideConfiguration()
      ?.let { s3ClientBuilder.overrideConfiguration(it) }

    return s3ClientBuilder
  }

  /**
   * Returns no override by default. Subclasses may return one to change retry, timeout or header
   * settings.
   */
  protected open fun getClientOverrideConfiguration(): ClientOverrideConfiguration? = null

  /**
   * With a tunnel enabled, the endpoint for the region is routed through an SSH tunnel. The
   * handler is registered for disposal with the driver, and a failed tunnel becomes
   * BdtTunnelException. Without a tunnel the custom endpoint, possibly null, is used directly.
   */
  protected fun getEndpointForConnection(region: String): String? {
    return if (connectionData.tunnelData?.isEnabled == true) {
      val targetUrl = buildEndpointToConnect(region)
      val tunnelHandler = BdtSshTunnelService.createIfRequired(project, connectionData.tunnelData!!, targetUrl, id, isTest)
                          ?: throw BdtTunnelException(null)
      Disposer.register(this, tunnelHandler)
      tunnelHandler.tunnelledUri
    }
    else customEndpoint
  }

  /**
   * By default a tunnel needs a custom endpoint and throws a configuration error without one.
   * Subclasses may build an endpoint per region instead.
   */
  protected open fun buildEndpointToConnect(region: String): String {
    return customEndpoint ?: throw BdtConfigurationException(
      HdfsMessagesBundle.message("s3.connection.error.ssh.without.endpoint"))
  }

  /**
   * The check counts the key's encoded bytes, not its characters. 400 characters that take three
   * bytes each make 1200 bytes, which is over 1024 and rejected.
   */
  override fun validatePath(path: RfsPath): String? {
    val bytesSize = keyFromPath(path).toByteArray().size
    return if (bytesSize > 1024) MessagesBundle.message("s3.path.size") else null
  }

  /**
   * A new provider is created on each access.
   */
  override val metaInfoProvider: DriverFileMetaInfoProvider
    get() = S3FileMetaInfoProvider(this)

  /**
   * Each subclass supplies the regions offered in the create-bucket dialog.
   */
  abstract fun getRegionsForCreateDialog(): List<RenderableEntity>

  override fun preprocessPath(path: String) = path

  /**
   * Allowed because "x" and "x/" are distinct object keys, so a file and a folder can share a
   * name.
   */
  override fun allowSameNamedFilesAndDirectories() = true

  /**
   * The connection's inner id is used as the external id.
   */
  override val externalId: String get() = id

  companion object {
    fun getDriverIcon(): Icon = Icons.S3_ICON
    const val driverTypeId = "s3"
  }
}
