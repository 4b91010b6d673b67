/*
 * Wraps one blob path in an Azure container as a remote file entry, or as a directory when the
 * path ends with '/' or is the driver's base directory. The constructor computes name, path and
 * external path. Length and modification time are fetched once, on first use, from the blob's
 * properties. Rename and delete return tasks that walk the blobs listed under this path, copying
 * or deleting them one at a time. Only files give read or write streams.
 */
package org.jetbrains.hdfsplugin.hdfs.drivers.azure

import com.azure.core.util.Context
import com.azure.storage.blob.BlobContainerClient
import com.azure.storage.blob.models.BlobRange
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.ProgressIndicator
import com.jetbrains.bigdatatools.rfs.driver.DriverException
import com.jetbrains.bigdatatools.rfs.driver.FileInfoBase
import com.jetbrains.bigdatatools.rfs.driver.FilePermission
import com.jetbrains.bigdatatools.rfs.driver.RemoteFsDeleteTask
import com.jetbrains.bigdatatools.rfs.driver.RemoteFsRenameTask
import com.jetbrains.bigdatatools.rfs.driver.RemoteFsTask
import com.jetbrains.bigdatatools.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.rfs.util.DriverUtil
import com.jetbrains.bigdatatools.rfs.util.withSlash
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.io.OutputStream
import java.time.Duration

/**
 * synthDir only matters for directories: isSynthetic reports true just when both it and
 * isDirectory hold.
 */
class AzureFileInfo(override val driver: AzureDriver,
                    val blobAbsolutePath: String,
                    private val synthDir: Boolean = false) : FileInfoBase() {
  /**
   * Lazy, so the blob client is built only when a remote call first needs it.
   */
  internal val client by lazy { driver.azure.getBlobClient(blobAbsolutePath) }
  internal val azure: BlobContainerClient = driver.azure

  override val permission: FilePermission? = null

  override val externalPath: String = "azure://${driver.container}/$blobAbsolutePath"

  /**
   * Directory "a/b/" loses its trailing slash to give "a/b", then "b"; file "a/b/c.txt" gives
   * "c.txt".
   */
  override val name: String = if (isDirectory()) blobAbsolutePath.substringBeforeLast('/').substringAfterLast('/')
  else blobAbsolutePath.substringAfterLast('/')

  override val path: RfsPath = driver.pathFromBlobName(blobAbsolutePath)

  /**
   * Reading the properties is a remote request, hence the assert against the UI thread;
   * directories report 0 without any request.
   */
  override val length: Long by lazy {
    assert(!ApplicationManager.getApplication().isDispatchThread) { "Length cannot be calculated in AWT thread!" }
    if (isDirectory()) 0L else client.properties.blobSize
  }

  override val modificationTime: Long by lazy {
    assert(!ApplicationManager.getApplication().isDispatchThread) { "Modification time cannot be calculated in AWT thread!" }
    // The value is in epoch seconds, not milliseconds.
    if (isDirectory()) 0L else client.properties.lastModified.toEpochSecond()
  }

  init {
    // The computed name must agree with the last segment of the path (except for the root)
    require(path.isRoot || name == path.name)
  }

  override fun isSynthetic() = isDirectory() && synthDir

  override fun doTouch() {
    // Uploads a zero-byte blob with overwrite false, so an existing blob is not replaced.
    client.upload(ByteArrayInputStream(byteArrayOf()), 0L, false)
  }

  /**
   * A path with nothing left once the driver's base directory is removed from it also counts as a
   * directory.
   */
  override fun isDirectory() = blobAbsolutePath.endsWith('/') || blobAbsolutePath.replace(driver.baseDir, "").isEmpty()

  override fun isFile() = !isDirectory()

  override fun doRenameAsync(newPath: RfsPath, overwrite: Boolean): RemoteFsTask = object : RemoteFsRenameTask(driver, path, newPath) {
    override fun run(indicator: ProgressIndicator) {
      val container = azure
      val existingInfo = driver.doGetFileStatus(newPath)
      // Fails only if overwrite is off and the target is a file or a directory with children; an
      // existing empty directory target is allowed.
      if (existingInfo != null && !overwrite &&
          (existingInfo.isFile() || driver.listChildBlobs(newPath).iterator().hasNext())) {
        throw DriverException(DriverUtil.alreadyExistsMessage(driver, newPath))
      }
      if (isDirectory()) {
        driver.listChildBlobs(path).forEachIndexed { index, it ->
          indicator.text2 = HdfsMessagesBundle.message("azure.rename.text2.indicator", index.toString().padStart(4, '0'), it)
          // Swaps the first occurrence of this directory's prefix for the target's prefix plus a
          // slash: with "a/x/f", source "a/x/" and target "b", the result is "b/f".
          val newLocation = driver.blobName(it).replaceFirst(blobAbsolutePath, driver.blobName(newPath).withSlash())
          val oldBlobClient = container.getBlobClient(driver.blobName(it))
          val blobClient = container.getBlobClient(newLocation)
          // The copy is polled every 500 ms and waited on for up to timeout ms; the old blob is
          // deleted only after that.
          blobClient.beginCopy(oldBlobClient.blobUrl, Duration.ofMillis(500)).waitForCompletion(Duration.ofMillis(timeout))
          indicator.text2 = HdfsMessagesBundle.message("azure.rename.text2.indicator.deleting", index.toString().padStart(4, '0'), it)
          oldBlobClient.deleteWithResponse(null, null, Duration.ofMillis(timeout - 100), Context.NONE)
        }
      }
      // Covers a plain file, or a blob stored under the directory's own name, which the child loop
      // does not move.
      if (client.exists()) {
        container.getBlobClient(driver.blobName(newPath))
          .beginCopy(client.blobUrl, Duration.ofMillis(500)).waitForCompletion(Duration.ofMillis(timeout))
        client.deleteWithResponse(null, null, Duration.ofMillis(timeout - 100), Context.NONE)
      }
    }
  }

  override fun doDeleteAsync(): RemoteFsDeleteTask = object : RemoteFsDeleteTask(driver, path) {
    override fun run(indicator: ProgressIndicator) {
      // Deletes each listed child blob in turn and shows its zero-padded index in the progress
      // text.
      driver.listChildBlobs(path).forEachIndexed { index, it ->
        indicator.text2 = HdfsMessagesBundle.message("azure.rename.text2.indicator.deleting", index.toString().padStart(4, '0'), it)
        azure.getBlobClient(driver.blobName(it)).delete()
      }
    }
  }

  /**
   * BlobRange(offset) with no count reads from offset to the end of the blob.
   */
  override fun doGetReadStream(offset: Long): InputStream? = if (isDirectory()) null else client.openInputStream(BlobRange(offset), null)

  /**
   * The overwrite flag is passed to the block blob output stream.
   */
  override fun doGetWriteStream(overwrite: Boolean): OutputStream? = if (isDirectory()) null else client.blockBlobClient.getBlobOutputStream(overwrite)
}
