/*
 * Connects the IDE's remote file browser to Tencent COS through one COSClient that
 * doRefreshConnection builds once and every later operation fetches through getClient, so the
 * connection must be refreshed before buckets are listed, paths checked, objects listed, folders
 * made or buckets created. Connection data decides whether buckets come from listing the account
 * or from an explicit list or match filter, and that choice also sets basicPaths, the default
 * timeout and the displayed name. Listing turns COS object summaries and common prefixes into file
 * infos under the requested folder, with a marker for paging. dispose shuts the client down, and
 * loading the class silences the SDK's HTTP logger.
 */
package org.com.jetbrains.bigdatatools.tencent.cos.driver

import com.intellij.openapi.application.ApplicationInfo
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.jetbrains.bigdatatools.common.filestorages.BucketFilterType
import com.jetbrains.bigdatatools.common.filestorages.MultiBucketUtils
import com.jetbrains.bigdatatools.common.filestorages.storage.MultibucketDriverBase
import com.jetbrains.bigdatatools.common.filestorages.storage.model.RfsObjectListResult
import com.jetbrains.bigdatatools.common.filestorages.storage.version.CloudStorageController
import com.jetbrains.bigdatatools.common.filestorages.storage.version.CloudStorageDriver
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.SafeExecutor
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.SafeResult
import com.jetbrains.bigdatatools.common.rfs.url.UrlFileOpener
import com.jetbrains.bigdatatools.rfs.util.withSlash
import com.jetbrains.bigdatatools.common.util.BdIdeRegistryUtil
import com.qcloud.cos.COSClient
import com.qcloud.cos.ClientConfig
import com.qcloud.cos.auth.BasicCOSCredentials
import com.qcloud.cos.http.DefaultCosHttpClient
import com.qcloud.cos.model.BucketVersioningConfiguration
import com.qcloud.cos.model.CreateBucketRequest
import com.qcloud.cos.model.ListObjectsRequest
import com.qcloud.cos.model.SetBucketVersioningConfigurationRequest
import com.qcloud.cos.region.Region
import icons.BigdatatoolsTencentCosIcons
import java.util.logging.Level
import javax.swing.Icon
import org.com.jetbrains.bigdatatools.aws.common.settings.AwsProxySettings
import org.com.jetbrains.bigdatatools.aws.common.ui.AwsUiUtil
import org.com.jetbrains.bigdatatools.tencent.cos.dialogs.TencentCosCreateBucketDialog
import org.com.jetbrains.bigdatatools.tencent.cos.driver.metainfo.TencentCosFileMetaInfoProvider
import org.com.jetbrains.bigdatatools.tencent.cos.settings.TencentCosConnectionData
import org.com.jetbrains.bigdatatools.tencent.cos.utils.TencentCosMessagesBundle
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle
import org.slf4j.LoggerFactory
import org.slf4j.impl.JDK14LoggerAdapter

class TencentCosDriver(override val project: Project?,
                       override val connectionData: TencentCosConnectionData) : MultibucketDriverBase(), CloudStorageDriver {
  override val storageController: CloudStorageController = TencentCosStorageController(this)
  override val icon: Icon = BigdatatoolsTencentCosIcons.Tencent

  /**
   * Stays null until doRefreshConnection builds it; callers read it through getClient, which
   * throws while it is null.
   */
  private var cosClient: COSClient? = null
  /**
   * Java callers see this getter as clientOrThrow; like getClient, it throws until the connection
   * has been refreshed.
   */
  @get:JvmName("clientOrThrow")
  internal val client: COSClient get() = getClient()

  /**
   * A MATCH filter with non-blank text is handled like an explicit bucket list, while a MATCH
   * filter with blank text falls back to listing the account's buckets.
   */
  override val isBucketSourceCustom: Boolean =
    connectionData.isBucketSourceCustom || (connectionData.bucketFilterType == BucketFilterType.MATCH &&
                                            connectionData.bucketFilter.isNotBlank())
  /**
   * operationTimeout is taken as seconds and turned into milliseconds, so "30" gives 30000; a null
   * or non-numeric value uses the registry default, multiplied by 4 when buckets must be listed
   * from the account.
   */
  override val timeout: Long = connectionData.operationTimeout?.toLongOrNull()?.let { it * 1000 } ?: (BdIdeRegistryUtil.RFS_DEFAULT_TIMEOUT * (if (
    isBucketSourceCustom) 1 else 4)).toLong()

  /**
   * Empty when buckets are listed from the account; otherwise parsed from the explicit bucket text
   * or, for a match filter, from the filter text.
   */
  override val basicPaths: List<String> = when {
    !isBucketSourceCustom -> emptyList()
    connectionData.isBucketSourceCustom -> MultiBucketUtils.parseToPaths(connectionData.bucket)
    else -> MultiBucketUtils.parseToPaths(connectionData.bucketFilter)
  }

  override val bucketFilter: String = connectionData.bucketFilter
  override val bucketFilterType: BucketFilterType = connectionData.bucketFilterType

  /**
   * Custom sources append their paths joined by ", ", so two buckets a and b give a suffix of "
   * (a, b)".
   */
  override val presentableName: String = "${connectionData.name} [${AwsUiUtil.getAuthName(connectionData)}] [${connectionData.region}]" +
                                         (if (isBucketSourceCustom) " (${basicPaths.joinToString(transform = { it })})"
                                         else "")

  override fun dispose() {
    cosClient?.shutdown()
  }


  override fun createRootFileInfo(): FileInfo = TencentCosFileInfo.createRootFileInfo(this)

  override fun transformSearchQueryToStringPath(query: String): String {
    return when {
      // HTTP URLs are turned into a storage path that starts with the bucket; any other query uses
      // the base conversion.
      query.startsWith("http") -> UrlFileOpener.getStoragePathFromHttpWithPrefixBucket(query)
      else -> super.transformSearchQueryToStringPath(query)
    }
  }

  /**
   * Keeps only buckets whose location occurs as a substring of the configured region text, then
   * applies the bucket filter and type to each name.
   */
  override fun getBucketsFromWorkspace(): List<TencentCosFileInfo> {
    return getClient().listBuckets()
      .filter { connectionData.region.contains(it.location) }
      .filter { MultiBucketUtils.filterBucket(connectionData.bucketFilter, connectionData.bucketFilterType, it.name) }
      .map { TencentCosFileInfo.createBucketFileInfo(this, root.child(it.name, true), it) }

  }

  /**
   * Checks that a path exists before returning a file info for it; a blank bucket name throws, and
   * a blank key, meaning the bucket root, skips the existence check.
   */
  override fun getSourceFileInfo(path: String): FileInfo {
    val client = getClient()

    val bucketName = MultiBucketUtils.parseBucketNameFromPath(path) ?: ""
    if (bucketName.isBlank()) {
      throw IllegalStateException(HdfsMessagesBundle.message("bucket.name.is.empty.for.path", path))
    }

    val keyPath = MultiBucketUtils.parseKeyNameFromPath(path)
    val listObjectsRequest = ListObjectsRequest()
      .withBucketName(bucketName)
      .withDelimiter("/")
      .withPrefix(withSlash(keyPath))
      .withMaxKeys(1)
    // With "/" as delimiter, a folder that holds only subfolders comes back as a common prefix
    // rather than an object, so both lists must be empty before the path is treated as missing.
    val res = client.listObjects(listObjectsRequest)
    if (keyPath.isNotBlank() && res.objectSummaries.size == 0 && res.commonPrefixes.size == 0)
      throw IllegalStateException(HdfsMessagesBundle.message("hdfs.root.folder.does.not.exist", path))

    return TencentCosFileInfo.createForPublicPath(this, root.child(path, true))
  }

  /**
   * A new provider is created on every read of this property.
   */
  override val metaInfoProvider: TencentCosFileMetaInfoProvider get() = TencentCosFileMetaInfoProvider(this)

  override fun doRefreshConnection(calledByUser: Boolean) {
    // The client is built only once, so later calls, whether or not calledByUser is set, keep the
    // first client even if the connection data has changed.
    if (cosClient != null) return
    val region = connectionData.region
    val credentials = connectionData.credentials
    val proxySettings = connectionData.proxy

    cosClient = buildClient(region, credentials, proxySettings)
  }

  override fun getCreateBucketDialog(): TencentCosCreateBucketDialog? {
    // Tencent bucket names are the user's name suffixed with the app id,
    // so a bucket can only be created when the connection has an app id
    if (connectionData.appid.isBlank()) {
      Messages.showErrorDialog(
        project, TencentCosMessagesBundle.message("create.bucket.error.no.appid.message"),
        TencentCosMessagesBundle.message("create.bucket.error.no.appid.title")
      )
      // Null tells the caller that no dialog was opened; the error message has already been shown.
      return null
    }

    return TencentCosCreateBucketDialog(this)
  }

  override fun doGetHomeUri(): String = "cos://"

  override fun doMkdir(path: RfsPath) {
    val client = getClient()
    // A bucket path creates the bucket under the name parsed from the path, while any other path
    // stores an empty object at its key to stand for the folder.
    if (MultiBucketUtils.isBucket(path)) {
      client.createBucket(MultiBucketUtils.getBucketName(path))
    }
    else {
      client.putObject(MultiBucketUtils.getBucketName(path), keyFromPath(path), "")
    }
  }


  /**
   * The overwrite and create flags are not used here; the stream is tied only to the driver and
   * the path.
   */
  override fun doCreateWriteStream(rfsPath: RfsPath, overwrite: Boolean, create: Boolean): TencentCosSinglePieceUploadOutputStream {
    return TencentCosSinglePieceUploadOutputStream(this, rfsPath)
  }

  override val externalId: String
    get() = connectionData.innerId

  override fun ensureOrCreateParentDirectory(fullPath: RfsPath, existingInfo: FileInfo?) {
    // Intentionally does nothing
  }

  override fun doListObjects(rfsPath: RfsPath, hierarchical: Boolean, marker: String?, limit: Int): RfsObjectListResult {
    val bucketName = MultiBucketUtils.getBucketName(rfsPath)
    val keyPrefix = MultiBucketUtils.getKey(rfsPath)
    val cosClient = getClient()

    // A hierarchical listing uses "/" as delimiter and so returns only direct children, while a
    // flat listing returns every key under the prefix; marker continues from an earlier page and
    // limit caps the page size.
    val request = ListObjectsRequest(bucketName, keyPrefix, marker, if (hierarchical) "/" else null, limit)
    val response = cosClient.listObjects(request)
    // Whether folder object is same as current folder
    val isFolderObject = keyPrefix.endsWith("/") && response.objectSummaries.any { it.key == keyPrefix }
    // For a file path, the results are attached to its parent, and a path with no parent uses
    // itself.
    val rootFolderPath = if (rfsPath.isDirectory) rfsPath else (rfsPath.parent ?: rfsPath)

    // Each child is named by the last segment of its key after any trailing slash is dropped:
    // "a/b/c.txt" gives "c.txt" and "a/b/" gives "b"; in a flat listing, nested keys therefore
    // show up directly under the folder.
    val responseObjects = response.objectSummaries
      .filter { !(isFolderObject && it.key == keyPrefix) }
      .map { obj ->
        val childPath = rootFolderPath.child(obj.key.removeSuffix("/").takeLastWhile { it != '/' }, false)
        TencentCosFileInfo.createObjectFileInfo(this, childPath, obj)
      }
    // Common prefixes become directory entries, and no further metadata is requested for them.
    val responseFolders = response.commonPrefixes
      .filter { !(isFolderObject && it.removeSuffix("/") == keyPrefix) }
      .map { prefix ->
        val childPath = rootFolderPath.child(prefix.removeSuffix("/").takeLastWhile { it != '/' }, true)
        TencentCosFileInfo.createForPublicPath(this, childPath)
      }
    // Folders come before objects; nextMarker from the response lets the caller request the next
    // page.
    return RfsObjectListResult(responseFolders + responseObjects, isFolderObject, response.nextMarker)
  }

  /**
   * Every storage operation goes through this call, so any operation run before
   * doRefreshConnection fails with this exception.
   */
  internal fun getClient(): COSClient = cosClient ?: throw IllegalStateException(HdfsMessagesBundle.message("client.is.not.inited"))

  private fun buildClient(region: String,
                          credentials: BasicCOSCredentials,
                          proxySettings: AwsProxySettings?): COSClient {
    // Proxy fields are set only when proxy settings exist, and basic proxy auth is on only when
    // those settings carry credentials.
    val clientConfig = ClientConfig(Region(region))
    if (proxySettings != null) {
      clientConfig.setUseBasicAuth(proxySettings.credentials != null)
      clientConfig.proxyPassword = proxySettings.credentials?.passwordAsString
      clientConfig.proxyUsername = proxySettings.credentials?.userName
      clientConfig.httpProxyIp = proxySettings.host
      clientConfig.httpProxyPort = proxySettings.port
    }

    val majorVersion = ApplicationInfo.getInstance().majorVersion
    val productCode = ApplicationInfo.getInstance().build.productCode
    // The user agent names the running IDE's product code and major version.
    clientConfig.userAgent = "JetBrains $productCode $majorVersion"

    return COSClient(credentials, clientConfig)
  }

  /**
   * No path is ever rejected.
   */
  override fun validatePath(path: RfsPath): String? = null


  /**
   * The real bucket name is the given name plus "-" and the app id, so "logs" with app id 123
   * becomes "logs-123". Versioning is enabled on that same name only after creation succeeds, so a
   * failure there leaves the bucket created without versioning. Errors come back inside the
   * SafeResult instead of being thrown, and the call is bounded by the driver timeout.
   */
  fun createBucket(bucketName: String, versioned: Boolean): SafeResult<Unit> = SafeExecutor.safeExecute({
                                                                                                           val client = getClient()
                                                                                                           val createBucketRequest =
                                                                                                             CreateBucketRequest(
                                                                                                               bucketName + "-" +
                                                                                                               connectionData.appid)
                                                                                                           client.createBucket(
                                                                                                             createBucketRequest)

                                                                                                           if (versioned) {
                                                                                                             val bucketVersioningConfiguration =
                                                                                                               BucketVersioningConfiguration(
                                                                                                                 "Enabled")

                                                                                                             val request = SetBucketVersioningConfigurationRequest(
                                                                                                               bucketName + "-" +
                                                                                                               connectionData.appid,
                                                                                                               bucketVersioningConfiguration)
                                                                                                             client.setBucketVersioningConfiguration(
                                                                                                               request)
                                                                                                           }
                                                                                                         }, timeout)

  companion object {
    // Runs once, when the driver class is first loaded, before any client is built.
    init {
      ignoreInternalCosLogger()
    }

    // Acts only when SLF4J is bound to the JDK logging adapter: it reads the adapter's private
    // "logger" field by reflection and sets that java.util.logging logger to OFF. Under any other
    // binding, nothing changes; a missing field would throw from getDeclaredField.
    private fun ignoreInternalCosLogger() {
      val logger = LoggerFactory.getILoggerFactory().getLogger(DefaultCosHttpClient::class.java.canonicalName)
      (logger as? JDK14LoggerAdapter)?.let { adapter ->
        val loggerField = adapter::class.java.getDeclaredField("logger")
        loggerField.isAccessible = true
        (loggerField.get(adapter) as? java.util.logging.Logger)?.level = Level.OFF
      }
    }
  }
}
