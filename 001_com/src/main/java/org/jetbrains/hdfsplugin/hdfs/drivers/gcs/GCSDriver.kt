/*
 * Presents one Google Cloud Storage bucket as a remote file system, mapping every path to a blob
 * name that starts with an optional base directory prefix. Directories are blob names ending in a
 * slash, or synthetic entries when only a prefix exists. Listing, rename and delete all go through
 * prefix queries built by listFilesWithPrefix. The file info inner classes read the driver's
 * current Storage client on each call, so a connection refresh also changes the client they use.
 * Renames copy each blob and then delete it, while directory deletes remove every blob under the
 * prefix and report progress to the indicator.
 */
package org.jetbrains.hdfsplugin.hdfs.drivers.gcs

import com.google.api.gax.paging.Page
import com.google.cloud.NoCredentials
import com.google.cloud.http.HttpTransportOptions
import com.google.cloud.storage.Blob
import com.google.cloud.storage.BlobId
import com.google.cloud.storage.BlobInfo
import com.google.cloud.storage.Storage
import com.google.cloud.storage.StorageOptions
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.rfs.driver.DriverBase
import com.jetbrains.bigdatatools.rfs.driver.DriverConnectionStatus
import com.jetbrains.bigdatatools.rfs.driver.DriverErrorHandler
import com.jetbrains.bigdatatools.rfs.driver.DriverException
import com.jetbrains.bigdatatools.rfs.driver.FileInfoBase
import com.jetbrains.bigdatatools.rfs.driver.FilePermission
import com.jetbrains.bigdatatools.rfs.driver.RemoteFsDeleteTask
import com.jetbrains.bigdatatools.rfs.driver.RemoteFsRenameTask
import com.jetbrains.bigdatatools.rfs.driver.RemoteFsTask
import com.jetbrains.bigdatatools.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.rfs.driver.StorageDriver
import com.jetbrains.bigdatatools.rfs.util.DriverUtil
import com.jetbrains.bigdatatools.rfs.util.withSlash
import com.jetbrains.bigdatatools.util.MessagesBundle

import java.io.FileInputStream
import java.io.InputStream
import java.io.OutputStream
import java.nio.channels.Channels

import javax.swing.Icon

import org.jetbrains.bigdataide.shaded.com.google.auth.oauth2.GoogleCredentials
import org.jetbrains.hdfsplugin.icons.Icons

class GCSDriver(val id: String, val bucket: String,
                private val settingsPath: String?,
                val baseDir: String = "",
                errorHandler: DriverErrorHandler,
                externalName: String = "") : DriverBase(errorHandler), StorageDriver {
  /**
   * The transport is registered with Disposer under this driver, so it is released when the driver
   * is disposed; the options' transport factory below hands back this same instance.
   */
  private val gcsTransport = ApacheHttpTransport().also {
    Disposer.register(this, it)
  }

  /**
   * The credentials file is opened once, at construction, so a missing or unreadable file makes
   * the constructor throw; with no settings path the client runs without credentials.
   */
  private val connectionOptions = StorageOptions
    .newBuilder()
    .setCredentials(
      settingsPath?.let { FileInputStream(it).buffered().use { stream -> GoogleCredentials.fromStream(stream) } } ?: NoCredentials.getInstance())
    .setTransportOptions(
      HttpTransportOptions.newBuilder().setHttpTransportFactory { gcsTransport }.build())
    .build()

  override val driverType: String
    get() = driverTypeId

  /**
   * doRefreshConnection replaces this client, and the inner file info classes read it at call
   * time, so they pick up the new client.
   */
  var gcs: Storage = connectionOptions.service

  protected override val allowEmptyDirName: Boolean = true

  override val externalId: String = id

  override fun doRefreshConnection() {
    gcs = connectionOptions.service
  }

  override fun doCreate(path: RfsPath, overwrite: Boolean) = GCSFileInfo(path)

  override val presentableName =
    (externalName.takeIf { it.isNotBlank() } ?: "GS") + " (${bucket.withSlash()}${baseDir.withSlash()})"

  override val icon: Icon = Icons.GCS_ICON

  override fun doGetHomeUri() = "gs://$bucket/${baseDir.withSlash()}"

  /**
   * The first listing checks that the bucket is reachable with a minimal request (only names, page
   * size 1); the second uses first(), which throws when no blob lies under the base directory, so
   * an empty base directory reports FAILED.
   */
  override fun doIsAvailable(): DriverConnectionStatus {
    try {
      with(gcs) {
        list(bucket, Storage.BlobListOption.fields(Storage.BlobField.NAME), Storage.BlobListOption.pageSize(1)).values.firstOrNull()
        if (baseDir.isNotBlank()) {
          list(bucket, Storage.BlobListOption.prefix(baseDir.withSlash())).values.first()
        }
      }
    }
    catch (e: Exception) {
      return DriverConnectionStatus.FAILED
    }
    return DriverConnectionStatus.CONNECTED
  }

  /**
   * currentDirectory limits the listing to direct children, and the length filter drops the entry
   * whose name equals the queried blob name, which is the directory's own placeholder blob.
   */
  override fun doListStatus(path: RfsPath): Iterable<GCSFileInfo>? {
    return listFilesWithPrefix(path, true)?.values?.asSequence() ?.filter { it.name.length > this.blobName(path).length }?.let {
      it.map { GCSFileInfo(it) }.asIterable()
    }
  }

  override fun doGetFileStatus(path: RfsPath, force: Boolean): FileInfoBase? {
    return when {
      path.isRoot -> GCSRootFileInfo()
      // A directory may exist only as a prefix of other blobs, so a missing directory blob gives a
      // synthetic entry, while a missing file gives null.
      gcs[bucket, blobName(path)] == null -> if (path.isDirectory) GCSFileInfo(path, true, synthetic = true) else null
      else -> GCSFileInfo(gcs[bucket, blobName(path)])
    }
  }

  /**
   * Creates an empty blob named after the path; a failed create throws instead of returning false.
   */
  override fun doMkdir(path: RfsPath): Boolean {
    gcs.create(getAsBlobInfo(path))
    return true
  }

  override fun validatePath(path: RfsPath): String? {
    if (blobName(path) == "." || blobName(path) == "..") return MessagesBundle.message("gcs.path.dot.not.allowed")
    if (blobName(path).startsWith(".well-known/acme-challenge")) return MessagesBundle.message("gcs.path.no.wellknown")
    // The limit is in UTF-8 bytes, not characters: for example, 600 two-byte characters come to
    // 1200 bytes and are rejected.
    if (blobName(path).toByteArray(Charsets.UTF_8).size > 1024) return MessagesBundle.message("gcs.path.size")
    if (blobName(path).contains("[\r\n]".toRegex())) return MessagesBundle.message("gcs.path.nocrlf")
    return null
  }

  /**
   * A blob named "a" and a blob named "a/" are different names, so a file and a directory can
   * share a name.
   */
  override fun allowSameNamedFilesAndDirectories() = true

  fun blobName(rfsPath: RfsPath) = baseDir.withSlash() + rfsPath.stringRepresentation()

  private fun pathFromBlobName(blobName: String) = createRfsPath(blobName.removePrefix(baseDir.withSlash()))

  /**
   * Without plainList, the listing is recursive and returns every blob under the prefix; the page
   * size asks for as many results per page as possible.
   */
  fun listFilesWithPrefix(path: RfsPath, plainList : Boolean = false): Page<Blob>? {
    val command = if (plainList) {
      listOf(Storage.BlobListOption.currentDirectory())
    } else emptyList()

    return gcs.list(bucket,
                    *(command + Storage.BlobListOption.prefix(blobName(path)) + Storage.BlobListOption.pageSize(
                      Int.MAX_VALUE.toLong())).toTypedArray())
  }

  private fun getAsBlobInfo(path: RfsPath) =
    BlobInfo.newBuilder(bucket, blobName(path)).build()

  inner class GCSFileInfo(
    override var path: RfsPath,
    val directory: Boolean = blobName(path).endsWith('/'),
    override val length: Long = 0L,
    override val modificationTime: Long = 0L,
    private val synthetic: Boolean = false) : FileInfoBase() {
    // Directory blobs report size and update time as 0.
    constructor(blob: Blob) : this(
      pathFromBlobName(blob.name), blob.name.endsWith("/"),
      if (blob.isDirectory) 0 else blob.size,
      if (blob.isDirectory) 0 else blob.updateTime)

    // The directory name is the last segment before the trailing slash: "a/b/" gives "b", and
    // "a/b.txt" gives "b.txt".
    override val name = if (isDirectory) blobName(path).substringBeforeLast('/').substringAfterLast('/') else blobName(path).substringAfterLast('/')

    init {
      // A mismatch between the computed name and the path's own name throws
      // IllegalArgumentException.
      require(path.isRoot || name == path.name)
    }

    override val permission: FilePermission? = null

    override fun isSynthetic() = isDirectory && synthetic

    override val driver: GCSDriver = this@GCSDriver

    // Fetched again on every access, and null when no blob exists under this name.
    val blob: Blob?
      get() = gcs[bucket, blobName(path)]

    override fun doRenameAsync(newPath: RfsPath, overwrite: Boolean): RemoteFsTask {
      return object : RemoteFsRenameTask(driver, path, newPath) {
        override fun run(indicator: ProgressIndicator) {
          //Check existing files/dirs
          val existingInfo = driver.getFileStatus(newPath)
          // If the target exists and overwrite is off, the rename aborts for a file, or when the
          // target's listing has any entry; an empty target directory is accepted.
          if (existingInfo != null && !overwrite) {
            if (isFile || (driver.doListStatus(newPath)?.iterator()?.hasNext() == true)) {
              throw DriverException(DriverUtil.alreadyExistsMessage(driver, newPath))
            }
          }
          indicator.isIndeterminate = false
          indicator.fraction = 0.0

          // A directory, or a missing blob, falls through to the prefix branch.
          val origBlob = blob
          if (origBlob != null && isFile) {
            indicator.text2 = "Renaming ${blobName(path)}"
            copyAndDelete(origBlob, blobName(newPath))
          }
          else {
            // The whole list is built before any copy, so new blobs can't join the iteration and
            // the progress step is known; with 4 blobs the fraction rises by 0.25 each time.
            val toRename = listFilesWithPrefix(path)?.iterateAll()?.toList()
            toRename?.forEach {
              indicator.text2 = "Renaming ${it.name}"
              // The old prefix is swapped for the new one: renaming "a/" to "b" turns "a/f.txt"
              // into "b/f.txt".
              val newAbsPath = it.name.replaceFirst(blobName(path), blobName(newPath).withSlash())
              copyAndDelete(it, newAbsPath)
              indicator.fraction += 1.0 / toRename.size
            }
          }
          indicator.fraction = 1.0
        }
      }
    }

    fun copyAndDelete(origBlob: Blob, newPath: String) {
      val copyWriter = origBlob.copyTo(BlobId.of(bucket, newPath))
      // Reading result waits for the copy to finish, so the original is deleted only after the
      // copy exists.
      copyWriter.result
      origBlob.delete()
    }

    override fun doDeleteAsync(): GCSDeleteTask {
      return GCSDeleteTask()
    }

    override fun doGetReadStream(offset: Long): InputStream {
      // Throws NullPointerException if no blob exists; seek starts the stream at the given byte
      // offset.
      val reader = gcs.reader(blob!!.blobId)
      reader.seek(offset)
      return Channels.newInputStream(reader)
    }

    override fun doGetWriteStream(overwrite: Boolean): OutputStream {
      // If the blob is missing, an empty one is created first so the writer has a target.
      val writer = gcs.writer(blob ?: gcs.create(BlobInfo.newBuilder(BlobId.of(bucket, blobName(path))).build()))
      return Channels.newOutputStream(writer)
    }

    override fun doTouch() {
      gcs.create(getAsBlobInfo(path))
    }

    override val isDirectory: Boolean
      get() = directory

    override val isFile: Boolean
      get() = !isDirectory

    inner class GCSDeleteTask : RemoteFsDeleteTask(driver, path) {
      override fun run(indicator: ProgressIndicator) {
        val storage = gcs
        // A name without a trailing slash is a single file and needs only one delete.
        if (!blobName(path).endsWith('/')) {
          storage.delete(bucket, blobName(path))
        }
        else {
          // Descending name order removes nested entries before their parent directories
          val toDelete = listFilesWithPrefix(path)?.iterateAll()?.toList()?.sortedByDescending { it.name }
          indicator.fraction = 0.0
          toDelete?.forEach {
            // Cancelling stops the loop and leaves the remaining blobs in place.
            if (indicator.isCanceled)
              return
            indicator.text2 = "Deleting ${it.name}"
            it.delete()
            indicator.fraction += 1.0 / toDelete.size
          }
          indicator.fraction = 1.0
        }
      }
    }

    override val externalPath: String
      get() = "gs://$bucket/${blobName(path)}"
  }

  /**
   * The root is always a directory, its external path is the home URI, and rename, delete, read
   * and write all throw.
   */
  inner class GCSRootFileInfo : FileInfoBase() {
    override val path: RfsPath = root
    override val name: String = ""
    override val length: Long = 0
    override val modificationTime: Long = 0L
    override val permission: FilePermission? = null
    override val driver: GCSDriver = this@GCSDriver
    override val externalPath: String = driver.doGetHomeUri()
    override fun doRenameAsync(newPath: RfsPath, overwrite: Boolean) = throw IllegalStateException("Can't rename root")

    override fun doDeleteAsync() = throw IllegalStateException("Can't delete root")

    override val isFile: Boolean
      get() = false
    override fun doGetReadStream(offset: Long) = throw IllegalStateException("Can't download root")

    override fun doGetWriteStream(overwrite: Boolean) = throw IllegalStateException("Can't write root")

    override fun doTouch() {
      //do nothing
    }

    override val isDirectory: Boolean
      get() = true
  }

  companion object {
    /**
     * Returned as driverType for every instance.
     */
    const val driverTypeId = "gcs"
  }
}
