/*
 * Presents one driver `FileInfo` as an IntelliJ `VirtualFile`, answering name, path, size and
 * timestamp from that snapshot and going back to the driver for parent, children and content
 * streams. The file whose path equals `homeInfo`'s path acts as the root: it shows the driver's
 * presentable name and reports no parent. Navigation creates fresh adapters carrying the same
 * `homeInfo`, so the root boundary is shared across the tree. Only `refresh` replaces the held
 * snapshot.
 */
package com.jetbrains.bigdatatools.rfs.driver.vfs

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileSystem
import com.jetbrains.bigdatatools.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.rfs.driver.parentPath
import com.jetbrains.bigdatatools.rfs.driver.read
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

class FileInfoVirtualAdapter(private var fileInfo: FileInfo,
                             private val homeInfo: FileInfo?) : VirtualFile() {
  /**
   * Every adapter builds its own file system adapter over the same driver, and `getFileSystem`
   * returns it.
   */
  private val adapter = DriverVirtualFileSystemAdapter(fileInfo.driver, homeInfo)

  val delegate: FileInfo
    get() = fileInfo

  private val isRoot: Boolean
    get() = homeInfo?.path == fileInfo.path

  override fun getName(): String = if (isRoot) fileInfo.driver.presentableName else fileInfo.name

  override fun getFileSystem(): VirtualFileSystem = adapter

  override fun getPath(): String = fileInfo.path.stringRepresentation()

  override fun isWritable() = true

  override fun isDirectory() = fileInfo.isDirectory

  override fun isValid() = true

  override fun getParent(): VirtualFile? {
    if (isRoot) return null
    // If the parent's status cannot be fetched, null is returned and the file looks top-level.
    return fileInfo.driver.getFileStatus(fileInfo.parentPath())?.let { FileInfoVirtualAdapter(it, homeInfo) }
  }

  override fun getChildren(): Array<VirtualFile> {
    if (!fileInfo.isDirectory) return arrayOf()
    // A null listing gives an empty array, the same result as for a plain file.
    val list = fileInfo.driver.listStatus(fileInfo.path) ?: return arrayOf()
    return list.map { FileInfoVirtualAdapter(it, homeInfo) }.toTypedArray()
  }

  override fun getOutputStream(requestor: Any?, newModificationStamp: Long, newTimeStamp: Long): OutputStream =
    fileInfo.writeStream(truncate = true) ?: throw IOException()

  override fun contentsToByteArray(): ByteArray {
    // Reads the whole file
    return fileInfo.readStream(offset = 0)?.use { it.readBytes() } ?: ByteArray(0)
  }

  override fun getTimeStamp(): Long = fileInfo.modificationTime

  override fun getLength(): Long = fileInfo.length

  override fun refresh(asynchronous: Boolean, recursive: Boolean, postRunnable: Runnable?) {
    // The old snapshot is kept when the driver returns no status, and `postRunnable` runs on the
    // calling thread whatever `asynchronous` says.
    fileInfo = fileInfo.driver.getFileStatus(fileInfo.path) ?: fileInfo
    postRunnable?.run()
  }

  /**
   * Unlike `contentsToByteArray`, a null stream here raises an `IOException` instead of giving
   * empty content.
   */
  override fun getInputStream(): InputStream = fileInfo.readStream(offset = 0) ?: throw IOException()
}
