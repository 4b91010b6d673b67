/*
 * Connects the remote file browser to Alibaba OSS buckets and objects through a single OSS client
 * held in the ossClient field. doRefreshConnection builds that client from the region's endpoint,
 * the credentials and the proxy settings. It must run before any listing, directory creation or
 * bucket call, because getClient throws while the field is null. Listing results come back as
 * AlibabaOssFileInfo entries, and writes go through AlibabaOssOutputStream.
 */
package org.com.jetbrains.bigdatatools.alibaba

import com.aliyun.oss.OSS
import com.aliyun.oss.OSSClientBuilder
import com.aliyun.oss.common.auth.CredentialsProvider
import com.aliyun.oss.model.BucketVersioningConfiguration
import com.aliyun.oss.model.CreateBucketRequest
import com.aliyun.oss.model.CreateDirectoryRequest
import com.aliyun.oss.model.HnsStatus
import com.aliyun.oss.model.ListObjectsRequest
import com.aliyun.oss.model.ListObjectsV2Request
import com.aliyun.oss.model.SetBucketVersioningRequest
import com.aliyun.oss.model.StorageClass
import com.intellij.openapi.project.Project
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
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
import java.io.BufferedOutputStream
import javax.swing.Icon
import kotlin.math.min
import org.com.jetbrains.bigdatatools.alibaba.metainfo.OssFileMetaInfoProvider
import org.com.jetbrains.bigdatatools.aws.common.settings.AwsProxySettings
import org.com.jetbrains.bigdatatools.aws.common.ui.AwsUiUtil
import org.jetbrains.hdfsplugin.icons.Icons
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

class AlibabaOssDriver(override val project: Project?, override val connectionData: AlibabaConnectionData) : MultibucketDriverBase(), CloudStorageDriver {
  override val icon: Icon = Icons.ALIBABA_OSS_ICON

  override val storageController: CloudStorageController = AlibabaOssStorageController(this)

  override val externalId: String
    get() = connectionData.innerId

  /**
   * Custom sources apply when explicitly configured or when a non-blank MATCH filter is set; a
   * blank MATCH filter falls back to listing every bucket in the workspace.
   */
  override val isBucketSourceCustom: Boolean =
    connectionData.isBucketSourceCustom || (connectionData.bucketFilterType == BucketFilterType.MATCH && connectionData.bucketFilter.isNotBlank())

  /**
   * The explicit bucket list takes precedence over the filter text when both could apply, and the
   * list stays empty unless custom sources are in effect.
   */
  override val basicPaths: List<String> =
    when {
      !isBucketSourceCustom -> emptyList()
      connectionData.isBucketSourceCustom -> MultiBucketUtils.parseToPaths(connectionData.bucket)
      else -> MultiBucketUtils.parseToPaths(connectionData.bucketFilter)
    }

  override val bucketFilter: String = connectionData.bucketFilter

  override val bucketFilterType: BucketFilterType = connectionData.bucketFilterType

  /**
   * For example, name "prod" in region "cn-hangzhou" with custom paths a and b gives "prod [auth]
   * [cn-hangzhou] (a, b)", where auth comes from AwsUiUtil.getAuthName.
   */
  override val presentableName: String = connectionData.name + " [${AwsUiUtil.getAuthName(connectionData)}] " +
                                         "[${connectionData.region}]" +
                                         if (isBucketSourceCustom) " (${basicPaths.joinToString(transform = { it })})" else ""
  /**
   * Stays null until the first doRefreshConnection, and each refresh replaces it.
   */
  private var ossClient: OSS? = null
  /**
   * JvmName is required because the default getter name would clash on the JVM with the
   * getClient() function below.
   */
  @get:JvmName("clientOrThrow")
  internal val client: OSS get() = getClient()

  /**
   * Shuts down the current client but leaves the reference in place, so later calls reach a
   * shut-down client rather than the not-initialised error.
   */
  override fun dispose() {
    ossClient?.shutdown()
  }

  override fun createRootFileInfo(): FileInfo {
    return AlibabaOssFileInfo.createRootFileInfo(this)
  }

  override fun getBucketsFromWorkspace(): List<AlibabaOssFileInfo> {
    val buckets = getClient().listBuckets()
    // Keeps only buckets whose region string is contained in the configured region, then applies
    // the name filter.
    return buckets.filter { connectionData.region.contains(it.region) }
      .filter {
        MultiBucketUtils.filterBucket(
          connectionData.bucketFilter,
          connectionData.bucketFilterType,
          it.name
        )
      }
      .map {
        AlibabaOssFileInfo.createBucketFileInfo(
          this,
          root.child(it.name, true), it
        )
      }
  }

  override fun getSourceFileInfo(path: String): FileInfo {
    val client = getClient()

    val bucketName = MultiBucketUtils.parseBucketNameFromPath(path)
    if (bucketName.isNullOrBlank()) {
      throw IllegalStateException(
        HdfsMessagesBundle.message("bucket.name.is.empty.for.path",
                                   path))
    }

    val keyPath = MultiBucketUtils.parseKeyNameFromPath(path)
    // A single-key probe with a "/" delimiter is enough to tell whether anything exists under the
    // prefix, as either an object or a sub-prefix.
    val listV2Result = client.listObjectsV2(ListObjectsV2Request().withBucketName(bucketName)
                                              .withDelimiter("/")
                                              .withPrefix(keyPath.withSlash())
                                              .withMaxKeys(1))
    // A blank key means the bucket root, which is accepted without the existence check.
    if (keyPath.isNotBlank() && listV2Result.objectSummaries.size == 0 && listV2Result.commonPrefixes.size == 0) {
      throw IllegalStateException(
        HdfsMessagesBundle.message("hdfs.root.folder.does.not.exist", path))
    }

    return AlibabaOssFileInfo.createForPublicPath(this,
                                                  root.child(path, true))
  }

  override val metaInfoProvider: OssFileMetaInfoProvider
    get() = OssFileMetaInfoProvider(this)

  override fun doRefreshConnection(calledByUser: Boolean) {
    val region = connectionData.region

    // An unknown region throws here, before the old client is shut down, so a failed refresh keeps
    // the previous client.
    val endpoint = AlibabaOssRegions.getByCode(region)?.endpoint
                   ?: throw IllegalStateException(HdfsMessagesBundle.message("wrong.region", region))
    val builder = OSSClientBuilder()
    val credentialProvider: CredentialsProvider = connectionData.credentialProvider
    val proxySettings = connectionData.proxy

    // The old client is shut down before it is replaced, so its resources are released exactly
    // once.
    ossClient?.shutdown()

    ossClient = buildClient(builder, endpoint, credentialProvider, proxySettings)
  }

  private fun buildClient(builder: OSSClientBuilder,
                          endpoint: String,
                          credentialProvider: CredentialsProvider,
                          proxySettings: AwsProxySettings?): OSS {
    val client = builder.build(endpoint, credentialProvider, AlibabaOssConnectionUtils.createClientConfiguration(proxySettings))
    // Runs after build so that proxy authentication is attached to the finished client.
    OssClientUtils.addPreemptiveProxyAuth(client, proxySettings)
    return client
  }

  override fun doListObjects(rfsPath: RfsPath, hierarchical: Boolean, marker: String?, limit: Int): RfsObjectListResult {
    val bucket = MultiBucketUtils.getBucketName(rfsPath)
    val key = MultiBucketUtils.getKey(rfsPath)

    val client = getClient()

    // The page size is capped at 1000, so limit 5000 requests 1000 keys. A "/" delimiter in
    // hierarchical mode groups deeper keys into commonPrefixes instead of returning them.
    val listFilesResult = client.listObjects(ListObjectsRequest(bucket, key, marker, if (hierarchical) "/" else null, min(1000, limit)))
    // The listed prefix may itself exist as a folder marker object; it is excluded from the children
    val isFolderObject = key.endsWith("/") && listFilesResult.objectSummaries.any { it.key == key }
    // Children are attached under the listed directory itself, or under the parent when a file
    // path was given; a path without a parent falls back to itself.
    val keyParentPath = if (rfsPath.isDirectory) rfsPath else rfsPath.parent ?: rfsPath

    val objectsFileInfos = listFilesResult.objectSummaries.filter { !(isFolderObject && it.key == key) }.map {
      // The display name is the last key segment without a trailing slash, e.g. "a/b/c.txt" gives
      // "c.txt" and "a/b/" gives "b".
      AlibabaOssFileInfo.createObjectFileInfo(this, keyParentPath.child(it.key.removeSuffix("/").substringAfterLast('/'),
                                                                        false), it)
    }
    val initialFolders = listFilesResult.commonPrefixes.filter { !(isFolderObject && it.removeSuffix("/") == key) }.map {
      AlibabaOssFileInfo.createForPublicPath(this, keyParentPath.child(it.removeSuffix("/").substringAfterLast('/'),
                                                                       true))
    }

    // Folders come before objects, and nextMarker lets the caller request the following page.
    return RfsObjectListResult(initialFolders + objectsFileInfos,
                               isFolderObject,
                               listFilesResult.nextMarker)
  }

  override fun getCreateBucketDialog(): AlibabaOssCreateBucketDialog {
    return AlibabaOssCreateBucketDialog(this)
  }

  override fun doGetHomeUri(): String {
    return "oss://"
  }

  public override fun doMkdir(path: RfsPath) {
    val client = getClient()
    // A bucket-level path creates a bucket, while deeper paths create a directory inside an
    // existing bucket.
    if (MultiBucketUtils.isBucket(path)) {
      client.createBucket(MultiBucketUtils.getBucketName(path))
    }
    else {
      // This call makes a bucket-info request, so every mkdir below bucket level costs an extra
      // round trip.
      val inHierarchical = isInHierarchical(path)
      if (inHierarchical) {
        // Hierarchical buckets receive a real directory entry whose name is given without the
        // trailing slash.
        client.createDirectory(CreateDirectoryRequest(MultiBucketUtils.getBucketName(path),
                                                      keyFromPath(path).removeSuffix("/")))
      }
      else {
        // Flat buckets get a zero-byte object at the key instead, which acts as the folder marker
        // that doListObjects later hides.
        client.putObject(MultiBucketUtils.getBucketName(path),
                         keyFromPath(path),
                         "".toByteArray().inputStream())
      }
    }
  }

  override fun doCreateWriteStream(rfsPath: RfsPath, overwrite: Boolean, create: Boolean): BufferedOutputStream {
    // Writes are buffered in 1 MiB chunks before they reach the OSS output stream.
    return BufferedOutputStream(AlibabaOssOutputStream(this, rfsPath), 1024 * 1024)
  }

  override fun validatePath(path: RfsPath): String? = null
  override fun ensureOrCreateParentDirectory(fullPath: RfsPath, existingInfo: FileInfo?) {}

  fun createBucket(bucketName: String, hierarchical: Boolean, storageClass: String, enableVersion: Boolean): SafeResult<Unit> {
    // Runs inside SafeExecutor with the driver timeout, so the outcome is reported as a
    // SafeResult.
    return SafeExecutor.safeExecute({
      val client = getClient()
      val storage = CreateBucketRequest(bucketName)
      // storageClass must exactly match a StorageClass enum name, or valueOf throws.
      storage.storageClass = StorageClass.valueOf(storageClass)
      if (hierarchical)
        storage.hnsStatus = HnsStatus.Enabled.name
      client.createBucket(storage)

      // Versioning is set in a second request after creation, so if that request fails the bucket
      // still exists without versioning.
      if (enableVersion) {
        val configuration = BucketVersioningConfiguration("Enabled")
        client.setBucketVersioning(SetBucketVersioningRequest(bucketName, configuration))
      }
    }, timeout)
  }

  override fun transformSearchQueryToStringPath(query: String): String {
    // HTTP URLs are turned into a storage path, while any other query uses the base class
    // conversion.
    return if (query.startsWith("http")) {
      UrlFileOpener.getStoragePathFromHttpWithPrefixBucket(query)
    }
    else {
      super.transformSearchQueryToStringPath(query)
    }
  }

  @RequiresBackgroundThread
  internal fun isInHierarchical(path: RfsPath): Boolean = getClient().getBucketInfo(MultiBucketUtils.getBucketName(path)).bucket.hnsStatus == HnsStatus.Enabled.name

  companion object {
    const val driverTypeId: String = "alibaba"
  }

  internal fun getClient(): OSS {
    // Throws until doRefreshConnection has built a client.
    return ossClient ?: throw IllegalStateException(HdfsMessagesBundle.message("client.is.not.inited"))
  }
}
