/*
 * Exposes a remote file system `Driver` as an IntelliJ `VirtualFileSystem` under the `rfs`
 * protocol, wrapping each `FileInfo` the driver returns in a `FileInfoVirtualAdapter`. Lookups and
 * creation go through the driver, while delete, move and rename act on the `FileInfo` that the
 * adapter holds. Refresh and listener registration do nothing, so every lookup queries the driver
 * directly. Files of other `VirtualFile` types are ignored or cause an `IOException`.
 */
package com.jetbrains.bigdatatools.rfs.driver.vfs

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileListener
import com.intellij.openapi.vfs.VirtualFileSystem
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.rfs.driver.copyUnder
import java.io.IOException

/**
 * Each call builds a new adapter, so two `VirtualFile` objects for the same path are distinct
 * instances.
 */
fun FileInfo.toVirtualFile(homeInfo: FileInfo?): VirtualFile = FileInfoVirtualAdapter(this, homeInfo)

class DriverVirtualFileSystemAdapter(private val driver: Driver,
                                     private val homeInfo: FileInfo?,
                                     val name: String = driver.presentableName) : VirtualFileSystem() {
  override fun getProtocol(): String = PROTOCOL_PREFIX

  override fun findFileByPath(path: String): VirtualFile? {
    // A path the driver has no status for yields null rather than an exception.
    val fileInfo = driver.getFileStatus(driver.createRfsPath(path)) ?: return null
    return FileInfoVirtualAdapter(fileInfo, homeInfo)
  }

  override fun refresh(asynchronous: Boolean) {
  }

  // Nothing is cached, so a refreshing lookup is the same as a plain one.
  override fun refreshAndFindFileByPath(path: String): VirtualFile? {
    return findFileByPath(path)
  }

  override fun addVirtualFileListener(listener: VirtualFileListener) {
  }

  override fun removeVirtualFileListener(listener: VirtualFileListener) {

  }

  override fun deleteFile(requestor: Any?, vFile: VirtualFile) {
    (vFile as? FileInfoVirtualAdapter)?.delegate?.delete()
  }

  override fun moveFile(requestor: Any?, vFile: VirtualFile, newParent: VirtualFile) {
    if (vFile !is FileInfoVirtualAdapter || newParent !is FileInfoVirtualAdapter) return
    // The source is removed only after the copy under the new parent reports success.
    if (vFile.delegate.copyUnder(newParent.delegate, false)?.executeWithBoolResult() == true) vFile.delegate.delete()
  }

  override fun renameFile(requestor: Any?, vFile: VirtualFile, newName: String) {
    if (vFile !is FileInfoVirtualAdapter) return
    val fileInfo = vFile.delegate
    // A null sibling path is turned into an `IOException` instead of a rename.
    val path = fileInfo.path.resolveSibling(newName, fileInfo.isDirectory) ?: throw IOException("Tried to rename rfs root.")
    fileInfo.rename(path)
  }

  override fun createChildFile(requestor: Any?, vDir: VirtualFile, fileName: String): VirtualFile {
    if (vDir !is FileInfoVirtualAdapter || !vDir.isDirectory) throw IOException()
    // `create` may return null, which becomes an `IOException` below.
    val info = driver.create(vDir.delegate.path.child(fileName, isDir = false))
    return info?.toVirtualFile(homeInfo) ?: throw IOException()
  }

  override fun createChildDirectory(requestor: Any?, vDir: VirtualFile, dirName: String): VirtualFile {
    if (vDir !is FileInfoVirtualAdapter || !vDir.isDirectory) throw IOException()
    val path = vDir.delegate.path.child(dirName, isDir = true)
    // The result of `mkdir` is not checked; the status lookup that follows decides the outcome,
    // and a null status raises an `IOException`.
    driver.mkdir(path)
    val info = driver.getFileStatus(path)
    return info?.toVirtualFile(homeInfo) ?: throw IOException()
  }

  // Copying acts only when both files are adapters of this system; in every case the source file
  // is what gets returned.
  override fun copyFile(requestor: Any?,
                        virtualFile: VirtualFile,
                        newParent: VirtualFile,
                        copyName: String): VirtualFile {
    if (virtualFile is FileInfoVirtualAdapter && newParent is FileInfoVirtualAdapter) {
      virtualFile.delegate.copyUnder(newParent.delegate, false)?.executeWithBoolResult()
    }
    return virtualFile
  }

  override fun isReadOnly(): Boolean = false

  companion object {
    /**
     * Returned by `getProtocol` for every instance.
     */
    const val PROTOCOL_PREFIX = "rfs"
  }
}
