/*
 * Describes one entry in a driver's file tree and the operations on it. Most capability flags
 * default to allowed, but mkdir and file creation also need a directory and driver support, and
 * the root cannot be deleted. Streams and tasks come back as SafeResult.
 */
package com.jetbrains.bigdatatools.common.rfs.driver

import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.SafeResult
import com.jetbrains.bigdatatools.common.rfs.driver.task.RemoteFsMoveTask
import com.jetbrains.bigdatatools.common.rfs.driver.task.RemoteFsTask
import java.io.InputStream
import java.io.OutputStream

interface FileInfo {
  val name: String
  val path: RfsPath
  val externalPath: String
  val driver: Driver
  val length: Long
  val modificationTime: Long
  val permission: FilePermission?
  val isDirectory: Boolean
  val isFile: Boolean
  val isSymbolicLink: Boolean
    get() = false
  val isSynthetic: Boolean
    get() = false
  val isCopySupport: Boolean
    get() = true
  val isMoveSupport: Boolean
    get() = true
  val isMkDirSupport: Boolean
    get() = isDirectory && driver.isMkDirSupported
  val isCreateFileSupport: Boolean
    get() = isDirectory && driver.isCreateFileSupported
  val isMetaInfoSupport: Boolean
    get() = isFile
  val isActionDeleteSupport: Boolean
    get() = !path.isRoot

  /**
   * Null when the file can be opened in a viewer, else the reason why not.
   */
  val openViewerError: String?
    get() = null

  val innerId: String
    get() = driver.externalId + path

  fun nameForDriver(driver: Driver, exportFormat: ExportFormat?): String

  fun getCopyFormatsFor(targetDriver: Driver): List<ExportFormat> = emptyList()

  fun deleteAsync(): SafeResult<RemoteFsTask>

  fun renameAsync(newPath: RfsPath, overwrite: Boolean): SafeResult<RemoteFsMoveTask>

  fun delete(): SafeResult<Unit>

  fun readStream(offset: Long, exportFormat: ExportFormat?): SafeResult<InputStream>

  fun writeStream(overwrite: Boolean): SafeResult<OutputStream>
}
