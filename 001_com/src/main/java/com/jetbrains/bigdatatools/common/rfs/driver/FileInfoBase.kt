/*
 * Gives FileInfo default behaviour derived from the path and wraps each storage operation in
 * safe(), which runs a subclass do* hook under the driver's timeout and returns a SafeResult.
 * Subclasses supply only those hooks, and the deletion and rename wrappers are final. delete
 * builds on deleteAsync by running the returned task at once.
 */
package com.jetbrains.bigdatatools.common.rfs.driver

import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.SafeResult
import com.jetbrains.bigdatatools.common.rfs.driver.task.RemoteFsMoveTask
import com.jetbrains.bigdatatools.common.rfs.driver.task.RemoteFsTask
import com.jetbrains.bigdatatools.rfs.util.withSlash
import java.io.InputStream
import java.io.OutputStream

abstract class FileInfoBase : FileInfo {
  override val name: String
    get() = path.name

  override val isDirectory: Boolean
    get() = path.isDirectory

  override val isFile: Boolean
    get() = !isDirectory

  override val permission: FilePermission?
    get() = null

  override val externalPath: String
    get() = path.stringRepresentation()

  override fun nameForDriver(driver: Driver, exportFormat: ExportFormat?): String {
    // With an export format, the last extension is replaced: "data.csv" with extension "parquet"
    // gives "data.parquet", and "data" (no dot) gives "data.parquet" too.
    val baseName = if (exportFormat != null) name.substringBeforeLast('.') + "." + exportFormat.extension else name
    return if (isDirectory) baseName.withSlash() else baseName
  }

  final override fun deleteAsync(): SafeResult<RemoteFsTask> = safe { doDeleteAsync() }

  abstract fun doDeleteAsync(): RemoteFsTask

  final override fun renameAsync(newPath: RfsPath, overwrite: Boolean): SafeResult<RemoteFsMoveTask> =
    safe { doRenameAsync(newPath, overwrite) }

  abstract fun doRenameAsync(newPath: RfsPath, overwrite: Boolean): RemoteFsMoveTask

  override fun delete(): SafeResult<Unit> = deleteAsync().map { task ->
    task.safeExecute(EmptyProgressIndicator())?.let { throw it }
    Unit
  }

  override fun readStream(offset: Long, exportFormat: ExportFormat?): SafeResult<InputStream> =
    safe { doGetReadStream(offset, exportFormat) }

  abstract fun doGetReadStream(offset: Long, exportFormat: ExportFormat?): InputStream

  override fun writeStream(overwrite: Boolean): SafeResult<OutputStream> = safe { doGetWriteStream(overwrite) }

  abstract fun doGetWriteStream(overwrite: Boolean): OutputStream

  /**
   * Every hook call goes through here, so all of them share the driver's timeout and the isRemote
   * = false setting.
   */
  protected fun <T> safe(body: () -> T): SafeResult<T> = SafeExecutor.safeExecute(body, driver.timeout, isRemote = false)

  /**
   * Once either driver is disposed this returns false, even when an object is compared with
   * itself.
   */
  override fun equals(other: Any?): Boolean {
    return other is FileInfo &&
           !Disposer.isDisposed(this.driver) &&
           !Disposer.isDisposed(other.driver) &&
           other.path == path &&
           other.name == name &&
           other.isDirectory == isDirectory &&
           other.driver.externalId == driver.externalId
  }

  /**
   * The driver is left out, so objects that are equal under equals still hash alike.
   */
  override fun hashCode(): Int {
    var result = path.hashCode()
    result = 31 * result + name.hashCode()
    result = 31 * result + isDirectory.hashCode()
    return result
  }

  override fun toString(): String = "${driver.presentableName}:${path.stringRepresentation()}"
}
