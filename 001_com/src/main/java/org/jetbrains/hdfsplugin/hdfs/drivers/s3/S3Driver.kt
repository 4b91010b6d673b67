/*
 * Connects the remote file system layer to one Amazon S3 bucket, mapping each RfsPath to an object
 * key under a fixed base directory and treating keys that end in "/" as folders.
 * doRefreshConnection builds an AmazonS3 client (validating the bucket, resolving its region,
 * applying proxy settings) plus a TransferManager, and every operation reaches them through withS3
 * or withTransferManager, which throw DriverConnectionBrokenException until a client exists. The
 * inner S3FileInfo carries per-object operations such as copy, rename, delete, read, write and
 * touch. The inner S3OutputStream buffers written bytes and uploads them as one object when
 * closed, while an alarm-driven loop polls the phantom references registered for these streams.
 */
package org.jetbrains.hdfsplugin.hdfs.drivers.s3

import com.amazonaws.ClientConfiguration
import com.amazonaws.auth.AWSStaticCredentialsProvider
import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.client.builder.AwsClientBuilder
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.AmazonS3ClientBuilder
import com.amazonaws.services.s3.internal.BucketNameUtils
import com.amazonaws.services.s3.model.CopyObjectRequest
import com.amazonaws.services.s3.model.GetObjectRequest
import com.amazonaws.services.s3.model.HeadBucketRequest
import com.amazonaws.services.s3.model.ListObjectsRequest
import com.amazonaws.services.s3.model.ObjectListing
import com.amazonaws.services.s3.model.ObjectMetadata
import com.amazonaws.services.s3.model.S3ObjectSummary
import com.amazonaws.services.s3.transfer.TransferManager
import com.amazonaws.services.s3.transfer.TransferManagerBuilder
import com.intellij.credentialStore.CredentialAttributes
import com.intellij.ide.passwordSafe.PasswordSafe
import com.intellij.openapi.util.io.FileUtilRt
import com.intellij.util.Alarm
import com.intellij.util.containers.ContainerUtil
import com.jetbrains.bigdatatools.rfs.driver.DriverBase
import com.jetbrains.bigdatatools.rfs.driver.DriverConnectionBrokenException
import com.jetbrains.bigdatatools.rfs.driver.DriverConnectionStatus
import com.jetbrains.bigdatatools.rfs.driver.DriverErrorHandler
import com.jetbrains.bigdatatools.rfs.driver.DummyFileInfo
import com.jetbrains.bigdatatools.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.rfs.driver.FileInfoBase
import com.jetbrains.bigdatatools.rfs.driver.FilePermission
import com.jetbrains.bigdatatools.rfs.driver.RemoteFsTask
import com.jetbrains.bigdatatools.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.rfs.driver.StorageDriver
import com.jetbrains.bigdatatools.rfs.util.withSlash
import com.jetbrains.bigdatatools.util.MessagesBundle
import org.jetbrains.hdfsplugin.icons.Icons
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.lang.ref.PhantomReference
import java.lang.ref.ReferenceQueue
import java.time.Instant
import java.util.Date
import javax.swing.Icon

open class S3Driver(private val keyAuthenticationAttributes: CredentialAttributes?,
                    protected val region: String,
                    protected val customEndpoint: String?,
                    val bucketName: String,
                    private val baseDir: String,
                    private val outerName: String,
                    private val id: String,
                    errorHandler: DriverErrorHandler,
                    val proxy: S3ProxySettings? = null,
                    private val createBucket: Boolean = false)
  : DriverBase(errorHandler), StorageDriver {
  init {
    // Keys are built by plain concatenation with baseDir, so a non-empty base directory must
    // already end in "/" or keys would run into the directory name.
    require(baseDir.isEmpty() || baseDir.endsWith("/"))
  }

  /**
   * Fixed value reported to the driver base; no unit is stated in this code.
   */
  override val timeout: Long = 30000
  override val allowEmptyDirName: Boolean = true
  private var s3: AmazonS3? = null
  private var transferManager: TransferManager? = null
  private val refQueue = ReferenceQueue<S3OutputStream>()
  /**
   * A phantom reference is only enqueued while the reference object itself stays reachable, so
   * each one is held here until the drain loop removes it.
   */
  private val myRefs = ContainerUtil.createConcurrentList<PhantomReference<S3OutputStream>>()
  private val alarm = Alarm(this)

  init {
    scheduleDrain()
  }

  /**
   * Runs every 5000 of the Alarm's delay units and re-arms itself at the end of each run, so
   * polling continues for as long as the alarm accepts requests.
   */
  private fun scheduleDrain() {
    alarm.addRequest({
                       var ref = refQueue.poll()
                       while (ref != null) {
                         myRefs.remove(ref)
                         ref.get()?.flushToS3()
                         ref = refQueue.poll()
                       }
                       scheduleDrain()
                     }, 5000)
  }

  override fun validatePath(path: RfsPath): String? {
    // Kotlin's toByteArray encodes as UTF-8, so the 1024 limit counts encoded bytes rather than
    // characters; a key of 600 two-byte characters is rejected at 1200 bytes.
    val path = keyFromPath(path).toByteArray()
    if (path.size > 1024) return MessagesBundle.message("s3.path.size")
    return null
  }

  override val driverType: String = driverTypeId

  /**
   * The new client is built before anything is replaced, so if building throws, the previous
   * client and manager stay in use.
   */
  override fun doRefreshConnection() {
    val newClient = fromAccessCredentials()
    val oldManager = transferManager
    val oldClient = s3
    s3 = newClient
    transferManager = TransferManagerBuilder.standard().withS3Client(newClient).build()
    // shutdownNow(true) also shuts down the S3 client the old manager was built on, so the client
    // is shut down directly only when no manager exists.
    if (oldManager != null) oldManager.shutdownNow(true) else oldClient?.shutdown()
  }

  override fun doIsAvailable() = when (s3) {
    null -> DriverConnectionStatus.FAILED
    else -> super.doIsAvailable()
  }

  override val externalId = id
  override val icon = driverIcon

  /**
   * With baseDir "data/" and path "./" the result is "data/"; with an empty baseDir it is "", the
   * bucket root.
   */
  private fun getFullPath(path: String) = baseDir + (if (!baseDir.endsWith("/")) {
    if (baseDir.isEmpty()) "" else "/"
  }
  else "") + if (path == "./") "" else path

  fun keyFromPath(path: RfsPath): String {
    return baseDir.withSlash() + path.stringRepresentation()
  }

  private fun pathFromKey(key: String): RfsPath {
    // A key that does not start with baseDir is passed to createRfsPath unchanged.
    return createRfsPath(key.removePrefix(baseDir))
  }

  override val presentableName: String
    get() {
      return "${outerName.ifEmpty { "S3" }} ($bucketName/$baseDir)"
    }

  /**
   * Falls back to listing the root when it has no status of its own; a listing that yields no
   * entries gives null rather than a folder.
   */
  override fun doGetHomeInfo(): FileInfo? {
    val currentInfo = doGetFileStatus(getRoot())
    if (currentInfo != null) return currentInfo

    val listStatus = doListStatus(getRoot())
    if (listStatus != null) return fileInfoForFolder((getFullPath("./")).withSlash(), bucketName, listStatus.isEmpty())
    return null
  }

  /**
   * synthetic marks folder entries made up for prefixes with no backing object, as produced by
   * fileInfoForFolder with isDummy true.
   */
  inner class S3FileInfo(val key: String, val bucketName: String,
                         override val length: Long,
                         override val modificationTime: Long,
                         val directory: Boolean,
                         private val synthetic: Boolean) : FileInfoBase() {
    override val externalPath = "s3://$bucketName/$key"

    override val path = pathFromKey(key)
    override val name = path.name
    override val permission: FilePermission? = null

    /**
     * Any key ending in "/" is treated as a directory, including zero-length marker objects
     * written by doMkdir.
     */
    constructor(summary: S3ObjectSummary) : this(summary.key, summary.bucketName, summary.size, summary.lastModified.time,
                                                 directory = summary.key.endsWith("/"), synthetic = false)

    override val driver: S3Driver = this@S3Driver

    override fun doCopyAsyncInternal(toPath: RfsPath, overwrite: Boolean): RemoteFsTask {
      return withTransferManager {
        return@withTransferManager S3CopyTask(it, this, driver, toPath, overwrite)
      }
    }

    override fun doRenameAsync(newPath: RfsPath, overwrite: Boolean): RemoteFsTask {
      return withTransferManager {
        return@withTransferManager S3RenameTask(it, this, newPath, overwrite)
      }
    }

    override fun doDeleteAsync(): RemoteFsTask {
      return withS3 { S3DeleteTask(it, this) }
    }

    override fun doGetReadStream(offset: Long): InputStream? {
      return withS3 {
        val request = GetObjectRequest(bucketName, keyFromPath(path)).withRange(offset)
        return@withS3 it.getObject(request).objectContent
      }
    }

    override fun doGetWriteStream(overwrite: Boolean): OutputStream? {
      // Returning null when overwrite is false and the stored object changed since this info was
      // read keeps the write from silently replacing someone else's newer version.
      return withTransferManager { myTransferManager ->
        if (!overwrite && objectIsModified()) return@withTransferManager null
        S3OutputStream(path, myTransferManager).also { stream -> myRefs.add(PhantomReference(stream, refQueue)) }
      }
    }

    private fun objectIsModified(): Boolean {
      return withS3 {
        val key = keyFromPath(path)
        // Compares in milliseconds with the modificationTime captured when this info was built
        // from a listing.
        val modTime = it.getObjectMetadata(bucketName, key).lastModified
        return@withS3 modTime.time != modificationTime
      }
    }

    /**
     * Copying an object onto itself with replacement metadata makes S3 rewrite it, which refreshes
     * its server-side modification time; the lastModified value set here is only sent as part of
     * that metadata.
     */
    override fun doTouch() {
      withS3 {
        val key = keyFromPath(path)
        val metadata = it.getObjectMetadata(bucketName, key)
        metadata.lastModified = Date.from(Instant.now())
        val request = CopyObjectRequest(bucketName, key, bucketName, key).withNewObjectMetadata(metadata)

        it.copyObject(request)
      }
    }

    override fun isDirectory() = directory

    override fun isSynthetic() = synthetic

    override fun isFile() = !isDirectory()
  }

  /**
   * The "/" delimiter limits the listing to one level: with prefix "logs/", key "logs/a.txt" comes
   * back as a summary while "logs/sub/x" is folded into the common prefix "logs/sub/".
   */
  private fun requestObjects(path: RfsPath, s3: AmazonS3): ObjectListing {
    val keyPrefix = keyFromPath(path)
    return s3.listObjects(ListObjectsRequest().withBucketName(bucketName).withDelimiter("/").withPrefix(keyPrefix))
  }

  private fun <T> withS3(f: (AmazonS3) -> T): T {
    return f(s3 ?: throw DriverConnectionBrokenException(this))
  }

  /**
   * Both the manager and the client must be present; the check also fails before the first
   * refresh.
   */
  fun <T> withTransferManager(f: (TransferManager) -> T): T {
    val currentManager = transferManager
    if (currentManager != null && s3 != null) return f(currentManager)
    throw DriverConnectionBrokenException(this)
  }

  override fun allowSameNamedFilesAndDirectories(): Boolean {
    return true
  }

  /**
   * Returns null instead of an empty list when nothing lies under the prefix.
   */
  override fun doListStatus(path: RfsPath): List<FileInfo>? {
    return withS3 { myS3 ->
      val result = requestObjects(path, myS3)

      val objects = result.objectSummaries
      val commonPrefixes = result.commonPrefixes
      // Each S3 response holds one page; later pages are appended in place to the first page's
      // lists until isTruncated is false.
      if (result.isTruncated) {
        var truncatedListing = result
        do {
          truncatedListing = myS3.listNextBatchOfObjects(truncatedListing)
          objects += truncatedListing.objectSummaries
          commonPrefixes.addAll(truncatedListing.commonPrefixes)
        } while (truncatedListing.isTruncated)
      }

      val pathKey = keyFromPath(path)
      // Drops the folder's own marker object (key equal to the prefix) and keys ending in "./".
      val inFolder = objects.filter { it.key != pathKey && !it.key.endsWith("./") }.map { o -> S3FileInfo(o) }
      val folders = commonPrefixes.filterNot { it.endsWith("/./") }.flatMap { k ->
        listOf(fileInfoForFolder(k, bucketName, isDummy = false))
      }

      val allInfos = inFolder + folders
      return@withS3 if (allInfos.isNotEmpty()) allInfos else null
    }
  }

  override fun doGetFileStatus(path: RfsPath, force: Boolean): FileInfo? {
    return withS3 { myS3 ->
      val key = keyFromPath(path)
      val objectListing = requestObjects(path, myS3)

      // The listing uses the key itself as prefix, so an exact object match shows up among its
      // summaries.
      val currentNode = objectListing.objectSummaries?.find { it.key == key }
      if (currentNode != null) return@withS3 S3FileInfo(currentNode)

      val inCommonPrefixes = objectListing.commonPrefixes?.contains(key)
      if (inCommonPrefixes == true) return@withS3 fileInfoForFolder(key, bucketName, isDummy = false)

      // A key ending in "/" (or the empty root key) with no object or prefix still yields a
      // synthetic folder, so empty or implicit folders can be addressed.
      return@withS3 if (key.endsWith("/") || key.isEmpty()) fileInfoForFolder(key, bucketName, isDummy = true) else null
    }
  }

  override fun doMkdir(path: RfsPath): Boolean {
    // A folder is represented by an empty object stored at the folder's key.
    return withS3 {
      it.putObject(bucketName, keyFromPath(path), "")
      true
    }
  }

  /**
   * Nothing is uploaded here; the returned entry only supplies a factory for an S3OutputStream,
   * and the object appears once that stream is closed.
   */
  override fun doCreate(path: RfsPath, overwrite: Boolean): FileInfo? {
    if (!overwrite) return null
    val key = keyFromPath(path)
    return withTransferManager {
      DummyFileInfo(key.substringAfterLast('/', key),
                    path,
                    "$bucketName/$key", this, { _ ->
        S3OutputStream(path, it).also { stream -> myRefs.add(PhantomReference(stream, refQueue)) }
      })
    }
  }

  private fun fileInfoForFolder(key: String, bucketName: String, isDummy: Boolean): FileInfo = S3FileInfo(key, bucketName, 0, 0, true, isDummy)

  override fun doGetHomeUri(): String {
    return "s3://$bucketName/${getFullPath("./")}"
  }

  /**
   * Bytes are kept in memory up to inMemoryThreshold (1 shl 20 = 1048576 bytes) and spill to a
   * temporary file beyond that; all writes and the upload are serialized on lock.
   */
  private inner class S3OutputStream(private val filePath: RfsPath, private val transferManager: TransferManager) : OutputStream() {
    private val buffer = mutableListOf<Byte>()

    @Volatile
    private var tempFile: File? = null

    @Volatile
    private var outputStream: OutputStream? = null

    private val inMemoryThreshold = 1 shl 20

    private val lock = Any()

    override fun write(b: Int) {
      synchronized(lock) {
        // The single-byte path spills once the buffer holds 1048575 bytes, because the check uses
        // >= on the size plus one.
        if (buffer.size + 1 >= inMemoryThreshold) ensureTempFile()
        val currentStream = outputStream
        if (currentStream != null) currentStream.write(b)
        else buffer.add(b.toByte())
      }
    }

    override fun write(b: ByteArray) {
      synchronized(lock) {
        // Two 614400-byte writes: the first stays in memory, the second sees 1228800 > 1048576,
        // spills the first 614400 bytes to the file and writes the rest there.
        if (buffer.size + b.size > inMemoryThreshold) ensureTempFile()
        val currentStream = outputStream
        if (currentStream != null) currentStream.write(b)
        else buffer.addAll(b.toList())
      }
    }

    override fun write(b: ByteArray, off: Int, len: Int) {
      synchronized(lock) {
        if (buffer.size + len > inMemoryThreshold) ensureTempFile()
        val currentStream = outputStream
        // Only the off..off+len slice is copied, so the caller's array can be reused after the
        // call.
        if (currentStream != null) currentStream.write(b.copyOfRange(off, off + len))
        else buffer.addAll(b.copyOfRange(off, off + len).toList())
      }
    }

    override fun flush() {
      synchronized(lock) { outputStream?.flush() }
    }

    override fun close() {
      flushToS3()
    }

    /**
     * Content length is taken from the temp file when one exists, else from the in-memory buffer,
     * so the upload size matches what was written.
     */
    fun flushToS3() {
      synchronized(lock) {
        val metadata = ObjectMetadata()
        val file = tempFile
        metadata.contentLength = file?.length() ?: buffer.size.toLong()

        // Closing the file stream before reopening it for reading releases its handle; the
        // in-memory path has no stream to close.
        outputStream?.close()

        val stream = if (file != null) FileInputStream(file) else ByteArrayInputStream(buffer.toByteArray()) as InputStream

        // TransferManager.upload runs in the background, so the upload is awaited and any failure
        // is thrown from close.
        transferManager.upload(bucketName, keyFromPath(filePath), stream, metadata).waitForCompletion()
      }
    }

    /**
     * Returns at once if a temp file already exists, so only the first overflow copies the
     * buffered bytes; later writes go straight to the file.
     */
    private fun ensureTempFile() {
      if (tempFile != null) return
      // The last argument marks the temp file for deletion when the JVM exits.
      tempFile = FileUtilRt.createTempFile("s3OutputStream", System.currentTimeMillis().toString(), true)
      val fileOs = FileOutputStream(tempFile!!)
      outputStream = fileOs
      fileOs.write(buffer.toByteArray())
    }
  }


  /**
   * Returns null when no attributes are configured, nothing is stored in PasswordSafe, or the
   * stored entry has no password; the builders then omit withCredentials and the SDK's default
   * credential chain applies.
   */
  protected fun staticCredentialsProvider(): AWSStaticCredentialsProvider? {
    if (keyAuthenticationAttributes == null) return null

    val credentials = PasswordSafe.instance.get(keyAuthenticationAttributes) ?: return null
    val userName = credentials.userName
    val passwordAsString = credentials.getPasswordAsString() ?: return null
    return AWSStaticCredentialsProvider(BasicAWSCredentials(userName, passwordAsString))
  }

  /**
   * A short-lived client in the SDK default region with global bucket access asks S3 for the
   * bucket's real region; it is shut down in finally even when the bucket check throws.
   */
  private fun deriveRegion(credentialsProvider: AWSStaticCredentialsProvider?): String {
    val bootstrapClient = AmazonS3Client.builder()
      .withForceGlobalBucketAccessEnabled(true).withRegion(Regions.DEFAULT_REGION).let { clientBuilder ->
        if (credentialsProvider != null) clientBuilder.withCredentials(credentialsProvider)
        else clientBuilder
      }
      .let { it.withClientConfiguration(clientConfiguration(it)) }
      .build()
    try {
      if (!bootstrapClient.doesBucketExistV2(bucketName)) {
        throw IllegalStateException("S3 bucket $bucketName does not exist.")
      }
      return bootstrapClient.headBucket(HeadBucketRequest(bucketName)).bucketRegion
    }
    finally {
      bootstrapClient.shutdown()
    }
  }

  /**
   * Reuses any configuration already on the builder, otherwise starts from a new one, then
   * installs the SOCKS-aware SSL socket factory and the optional proxy settings.
   */
  protected open fun clientConfiguration(clientBuilder: AmazonS3ClientBuilder): ClientConfiguration? {
    var clientConfiguration = clientBuilder.clientConfiguration
    if (clientConfiguration == null) {
      clientConfiguration = ClientConfiguration()
    }
    clientConfiguration.apacheHttpClientConfig.sslSocketFactory = S3SocksSSLConnectionSocketFactory()
    proxy?.let { initProxyConfiguration(clientConfiguration, it) }
    return clientConfiguration
  }

  protected open fun clientBuilder(credentialsProvider: AWSStaticCredentialsProvider?): AmazonS3ClientBuilder {
    val clientBuilder: AmazonS3ClientBuilder = AmazonS3Client.builder()
    // A custom endpoint gets path-style addressing and uses the region string only as the
    // endpoint's signing region; otherwise the literal "auto-detect" triggers a lookup through
    // deriveRegion.
    val builderWithRegion: AmazonS3ClientBuilder = if (customEndpoint != null) {
      clientBuilder
        .withEndpointConfiguration(AwsClientBuilder.EndpointConfiguration(customEndpoint, region)).withPathStyleAccessEnabled(true)
    }
    else {
      clientBuilder.withRegion(if (region != "auto-detect") region else deriveRegion(credentialsProvider))
    }
    builderWithRegion.withForceGlobalBucketAccessEnabled(true)
    return if (credentialsProvider == null) {
      builderWithRegion
    }
    else {
      builderWithRegion.withCredentials(credentialsProvider)
    }
  }

  private fun buildClient(credentialsProvider: AWSStaticCredentialsProvider?): AmazonS3 {
    // Names that are not DNS-compatible are rejected before any network call; a blank name gets
    // its own message.
    if (!BucketNameUtils.isDNSBucketName(bucketName)) {
      throw IllegalStateException(bucketName.trim().let {
        if (it.isEmpty()) "S3 bucket name should not be empty."
        else "S3 bucket name $bucketName is not allowed."
      })
    }
    val clientBuilder = clientBuilder(credentialsProvider)
    val clientConfiguration = clientConfiguration(clientBuilder)
    val client = clientBuilder.withClientConfiguration(clientConfiguration).build()
    // A missing bucket is created only when createBucket is set; otherwise the refresh fails with
    // an error naming the bucket.
    if (!client.doesBucketExistV2(bucketName)) {
      if (createBucket) {
        client.createBucket(bucketName)
      }
      else {
        throw IllegalStateException("S3 bucket $bucketName does not exist.")
      }
    }
    return client
  }

  private fun fromAccessCredentials(): AmazonS3 {
    return buildClient(staticCredentialsProvider())
  }

  private fun initProxyConfiguration(clientConfiguration: ClientConfiguration, proxy: S3ProxySettings) {
    clientConfiguration.proxyHost = proxy.host
    clientConfiguration.proxyPort = proxy.port
    clientConfiguration.isPreemptiveBasicProxyAuth = proxy.isPreemptiveBasicProxyAuth
    clientConfiguration.isDisableSocketProxy = proxy.isDisableSocketProxy
    clientConfiguration.nonProxyHosts = proxy.nonProxyHosts
    clientConfiguration.proxyDomain = proxy.proxyDomain
    clientConfiguration.proxyWorkstation = proxy.proxyWorkstation

    // Proxy user name and password are copied only when the settings carry credentials.
    proxy.credentials?.let { credentials ->
      clientConfiguration.proxyUsername = credentials.userName
      clientConfiguration.proxyPassword = credentials.password?.toString()
    }
  }

  companion object {
    /**
     * Reported as driverType by every instance of this driver.
     */
    const val driverTypeId = "s3"
    val driverIcon: Icon = Icons.s3_ICON
  }
}
