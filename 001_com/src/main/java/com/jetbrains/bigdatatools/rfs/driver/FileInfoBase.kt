package com.jetbrains.bigdatatools.rfs.driver

import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.rfs.driver.copyhandler.InterDriverCopyManager
import com.jetbrains.bigdatatools.rfs.util.withSlash
import com.jetbrains.bigdatatools.util.MessagesBundle
import java.io.InputStream
import java.io.OutputStream

abstract class FileInfoBase : FileInfo {
  override val moveOnDnd: Boolean = true
  private val copySupport: Boolean = true

  protected open val timeout: Long = 5000
  protected open val errorHandler: LogErrorHandler = LogErrorHandler


  override fun isSynthetic(): Boolean = false

  override fun isCopySupport(): Boolean = copySupport

  override fun equals(other: Any?): Boolean {
    // A disposed or disposing driver on either side makes two infos unequal, even when every path
    // and name matches.
    return other is FileInfo &&
           !Disposer.isDisposed(this.driver) &&
           !Disposer.isDisposing(this.driver) &&
           !Disposer.isDisposed(other.driver) &&
           !Disposer.isDisposing(other.driver) &&
           other.path == path &&
           other.name == name &&
           other.isDirectory == isDirectory &&
           other.isFile == isFile &&
           other.driver.externalId == driver.externalId
  }


  /**
   * Hashes only path, name and isDirectory, all of which equals also compares, so equal infos
   * always hash alike.
   */
  override fun hashCode(): Int {
    var result = path.hashCode()
    result = 31 * result + name.hashCode()
    result = 31 * result + isDirectory.hashCode()
    return result
  }

  override fun nameForDriver(driver: Driver): String = if (isDirectory) name.withSlash() else name


  override fun isAllowedToPaste(fileInfos: List<FileInfo>): Boolean {
    if (!this.isDirectory) {

      return false
    }

    // Refuses to paste an entry into itself or into one of its own descendants.
    if (fileInfos.any { it.isContainedIn(this) }) {

      return false
    }

    // Two sources with the same name would land on the same destination path.
    val names = fileInfos.map { it.name }
    val isNamesUniques = names.distinct().size == names.size
    if (!isNamesUniques) {

      return false
    }

    return InterDriverCopyManager.canDnD(this, fileInfos, toPlace = false)
  }

  final override fun delete(): Boolean = deleteAsync().executeWithBoolResult()

  final override fun rename(newPath: RfsPath, overwrite: Boolean): Boolean = renameAsync(newPath, overwrite).executeWithBoolResult()

  /**
   * Failures become a FailingTask carrying the error, so callers get a task instead of an
   * exception.
   */
  final override fun renameAsync(newPath: RfsPath, overwrite: Boolean): RemoteFsTask =
    safeExecuteWithException({ doRenameAsync(newPath, overwrite) }, { FailingTask(it) })

  abstract fun doRenameAsync(newPath: RfsPath, overwrite: Boolean): RemoteFsTask

  final override fun deleteAsync(): RemoteFsTask = safeExecuteWithException({ doDeleteAsync() }, { FailingTask(it) })

  abstract fun doDeleteAsync(): RemoteFsTask

  final override fun readStream(offset: Long): InputStream? = safeExecute({ doGetReadStream(offset) }, null)

  abstract fun doGetReadStream(offset: Long): InputStream?

  final override fun writeStream(overwrite: Boolean): OutputStream? = safeExecute({ doGetWriteStream(overwrite) }, null)

  abstract fun doGetWriteStream(overwrite: Boolean): OutputStream?

  final override fun copyAsync(toPath: RfsPath, toDriver: Driver, overwrite: Boolean): RemoteFsTask? =
    safeExecute({ copyAsyncInternal(toDriver, toPath, overwrite) }, null)

  private fun copyAsyncInternal(toDriver: Driver, toPath: RfsPath, overwrite: Boolean): RemoteFsTask? {
    val toInfo: FileInfo? = toDriver.getFileStatus(toPath)
    // Missing parent directories of the destination are created first; if that fails the whole
    // copy fails.
    if (!toDriver.ensureSubdirectoryExistsForPath(toPath, toInfo)) {
      throw DriverException("Copy from $driver/$path to $toDriver/$toPath has failed: parent directory for destination can not be created")
    }
    // An existing destination blocks the copy unless overwrite is set, it is an empty synthetic
    // directory, or the target driver allows identical paths. Where files and directories may
    // share a name, only an entry of the same kind conflicts.
    if (!toDriver.allowMultipleIdenticalPaths() &&
        toInfo != null &&
        (!(toDriver.allowSameNamedFilesAndDirectories()) || toInfo.isFile == isFile) &&
        !toInfo.isEmptySyntheticDirectory &&
        !overwrite) {
      throw DriverException("Copy from $driver/$path to $toDriver/$toPath has failed: file already exists")
    }
    return when {
      // Source and destination resolve to the same external path, so there is nothing to copy.
      toInfo?.externalPath == externalPath && !driver.allowMultipleIdenticalPaths() -> NothingToDoTask(
        MessagesBundle.message("rfs.target.path.same.as.source"))
      // Same driver: goes through doCopyAsyncInternal, which subclasses may override with a
      // driver-specific copy.
      toDriver == driver -> this.copyAsyncInternal(toPath, overwrite)
      else -> InterDriverCopyManager.buildCopyTask(this, toPath, toDriver, overwrite)
    }
  }

  private fun copyAsyncInternal(toPath: RfsPath, overwrite: Boolean): RemoteFsTask? = safeExecute({ doCopyAsyncInternal(toPath, overwrite) }, null)

  open fun doCopyAsyncInternal(toPath: RfsPath, overwrite: Boolean): RemoteFsTask? {
    return InterDriverCopyManager.buildCopyTask(this, toPath, driver, overwrite)
  }

  final override fun copy(toPath: RfsPath, toDriver: Driver, overwrite: Boolean): Boolean {
    // A null task, returned when copyAsync fails, counts as a failed copy.
    return copyAsync(toPath, toDriver, overwrite)?.executeWithBoolResult() ?: false
  }

  final override fun touch(): Unit = safeExecute({ doTouch() }, Unit)

  abstract fun doTouch()

  protected fun <T> safeExecute(td: () -> T, orElse: T): T = SafeExecutor.safeExecute(td, { orElse }, timeout, errorHandler)

  // The fallback value is built from the failure that occurred
  private fun <T> safeExecuteWithException(td: () -> T, orElse: (Throwable) -> T): T = SafeExecutor.safeExecute(td, orElse, timeout, errorHandler)
}
