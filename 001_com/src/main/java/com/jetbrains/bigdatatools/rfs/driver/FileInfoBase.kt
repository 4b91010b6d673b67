/*
 * Supplies shared behaviour for remote file entries: public operations such as delete, rename,
 * stream access, copy and touch are final wrappers that run subclass `do…` hooks through
 * SafeExecutor with this object's timeout and error handler. A failure becomes a null, Unit or a
 * FailingTask built from the thrown error, instead of an exception. Copy first checks the
 * destination through the target driver, then either does nothing, copies within the same driver
 * or hands off to InterDriverCopyManager. The top-level extensions build on readStream/writeStream
 * for byte reads, paged downloads, containment tests, copy/rename helpers and overwrite by way of
 * a temporary sibling.
 */
package com.jetbrains.bigdatatools.rfs.driver

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.io.FileUtil
import com.jetbrains.bigdatatools.rfs.driver.copyhandler.InterDriverCopyManager
import com.jetbrains.bigdatatools.rfs.util.withSlash
import com.jetbrains.bigdatatools.util.MessagesBundle
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicInteger

abstract class FileInfoBase : FileInfo {
  override val moveOnDnd: Boolean = true
  private val copySupport: Boolean = true

  /**
   * Passed to SafeExecutor for every wrapped hook; subclasses can override it for slower backends.
   */
  protected open val timeout: Long = 5000
  protected open val errorHandler: LogErrorHandler = LogErrorHandler


  override fun isSynthetic(): Boolean = false

  override fun isCopySupport(): Boolean = copySupport

  /**
   * If either driver is disposed or disposing, the result is false, so an entry from a closed
   * driver is not equal even to itself. Drivers are matched by externalId, not by identity.
   */
  override fun equals(other: Any?): Boolean {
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
   * Uses only path, name and isDirectory, a subset of the fields equals compares, so equal entries
   * still hash alike.
   */
  override fun hashCode(): Int {
    var result = path.hashCode()
    result = 31 * result + name.hashCode()
    result = 31 * result + isDirectory.hashCode()
    return result
  }

  override fun nameForDriver(driver: Driver): String = if (isDirectory) name.withSlash() else name


  /**
   * Rejects a target that is not a directory, and a target that lies inside any pasted entry,
   * which would copy a folder into itself. It also rejects pasted names that repeat: two `a.csv`
   * files from different folders would clash under one parent. Only then does
   * InterDriverCopyManager decide.
   */
  override fun isAllowedToPaste(fileInfos: List<FileInfo>): Boolean {
    if (!this.isDirectory) {

      return false
    }

    // The receiver of isContainedIn acts as the container, so this asks whether the target sits
    // under a pasted entry.
    if (fileInfos.any { it.isContainedIn(this) }) {

      return false
    }

    val names = fileInfos.map { it.name }
    val isNamesUniques = names.distinct().size == names.size
    if (!isNamesUniques) {

      return false
    }

    return InterDriverCopyManager.canDnD(this, fileInfos, toPlace = false)
  }

  /**
   * The blocking forms run the wrapped async task and reduce its outcome to a Boolean.
   */
  final override fun delete(): Boolean = deleteAsync().executeWithBoolResult()

  final override fun rename(newPath: RfsPath, overwrite: Boolean): Boolean = renameAsync(newPath, overwrite).executeWithBoolResult()

  /**
   * An exception from the hook is turned into a FailingTask that carries the throwable, so callers
   * always get a task.
   */
  final override fun renameAsync(newPath: RfsPath, overwrite: Boolean): RemoteFsTask =
    safeExecuteWithException({ doRenameAsync(newPath, overwrite) }, { FailingTask(it) })

  abstract fun doRenameAsync(newPath: RfsPath, overwrite: Boolean): RemoteFsTask

  final override fun deleteAsync(): RemoteFsTask = safeExecuteWithException({ doDeleteAsync() }, { FailingTask(it) })

  abstract fun doDeleteAsync(): RemoteFsTask

  /**
   * Returns null on failure or timeout rather than throwing.
   */
  final override fun readStream(offset: Long): InputStream? = safeExecute({ doGetReadStream(offset) }, null)

  abstract fun doGetReadStream(offset: Long): InputStream?

  final override fun writeStream(overwrite: Boolean): OutputStream? = safeExecute({ doGetWriteStream(overwrite) }, null)

  abstract fun doGetWriteStream(overwrite: Boolean): OutputStream?

  final override fun copyAsync(toPath: RfsPath, toDriver: Driver, overwrite: Boolean): RemoteFsTask? =
    safeExecute({ copyAsyncInternal(toDriver, toPath, overwrite) }, null)

  /**
   * The parent directory is ensured first, so a parent that cannot be created aborts before any
   * conflict check. An existing target counts as a conflict unless the driver allows identical
   * paths, the target is an empty synthetic directory, or overwrite is set. Where the driver
   * allows same-named files and directories, only an entry of the same kind conflicts: copying
   * file `x` next to directory `x` passes.
   */
  private fun copyAsyncInternal(toDriver: Driver, toPath: RfsPath, overwrite: Boolean): RemoteFsTask? {
    val toInfo: FileInfo? = toDriver.getFileStatus(toPath)
    if (!toDriver.ensureSubdirectoryExistsForPath(toPath, toInfo)) {
      throw DriverException("Copy from $driver/$path to $toDriver/$toPath has failed: parent directory for destination can not be created")
    }
    if (!toDriver.allowMultipleIdenticalPaths() &&
        toInfo != null &&
        (!(toDriver.allowSameNamedFilesAndDirectories()) || toInfo.isFile == isFile) &&
        !toInfo.isEmptySyntheticDirectory &&
        !overwrite) {
      throw DriverException("Copy from $driver/$path to $toDriver/$toPath has failed: file already exists")
    }
    // Copying onto the same external path yields a no-op task. Within one driver the overridable
    // hook runs; across drivers the copy manager builds the task.
    return when {
      toInfo?.externalPath == externalPath && !driver.allowMultipleIdenticalPaths() -> NothingToDoTask(
        MessagesBundle.message("rfs.target.path.same.as.source"))
      toDriver == driver -> this.copyAsyncInternal(toPath, overwrite)
      else -> InterDriverCopyManager.buildCopyTask(this, toPath, toDriver, overwrite)
    }
  }

  private fun copyAsyncInternal(toPath: RfsPath, overwrite: Boolean): RemoteFsTask? = safeExecute({ doCopyAsyncInternal(toPath, overwrite) }, null)

  /**
   * By default a same-driver copy also goes through the generic copy manager; subclasses can
   * override this with a native copy.
   */
  open fun doCopyAsyncInternal(toPath: RfsPath, overwrite: Boolean): RemoteFsTask? {
    return InterDriverCopyManager.buildCopyTask(this, toPath, driver, overwrite)
  }

  final override fun copy(toPath: RfsPath, toDriver: Driver, overwrite: Boolean): Boolean {
    // A null task, from failure or timeout, counts as false.
    return copyAsync(toPath, toDriver, overwrite)?.executeWithBoolResult() ?: false
  }

  final override fun touch(): Unit = safeExecute({ doTouch() }, Unit)

  abstract fun doTouch()

  protected fun <T> safeExecute(td: () -> T, orElse: T): T = SafeExecutor.safeExecute(td, { orElse }, timeout, errorHandler)

  // The fallback value is built from the failure that occurred
  private fun <T> safeExecuteWithException(td: () -> T, orElse: (Throwable) -> T): T = SafeExecutor.safeExecute(td, orElse, timeout, errorHandler)
}

val LOG: Logger = Logger.getInstance(FileInfo::class.java)

/**
 * Returns the buffer only when exactly `size` bytes arrive. End of stream before that, an
 * IOException or a null stream yields null. Only the backing array is filled, so the buffer's
 * position stays 0.
 */
fun FileInfo.read(offset: Long, size: Int): ByteBuffer? {
  val bytes = ByteBuffer.allocate(size)
  readStream(offset)?.use { stream ->
    var position = 0
    try {
      while (position < size) {
        val read = stream.read(bytes.array(), position, size - position)
        if (read == -1)
          return null
        position += read
      }
    }
    catch (e: IOException) {
      LOG.warn(e)
      return null
    }
    return if (position == -1) null else bytes
  }
  return null
}

/**
 * True only when the whole array is written. The flush in finally runs even after a failed write,
 * and `use` then closes the stream.
 */
fun FileInfo.write(data: ByteArray, overwrite: Boolean = false): Boolean {
  writeStream(overwrite)?.use { stream ->
    try {
      stream.write(data, 0, data.size)
    }
    catch (e: IOException) {
      LOG.warn(e)
      return false
    }
    finally {
      stream.flush()
    }
    return true
  }
  return false
}

/**
 * Copies at most `size` bytes from `offset` in chunks no larger than pageSize and stops early at
 * end of stream. For example, 2.5 MiB with the default page is read as 1 MiB, 1 MiB, then 0.5 MiB.
 * An IOException returns 0 even though some bytes may already be in `to`.
 */
fun FileInfo.transferPaged(to: OutputStream, offset: Long, size: Long, pageSize: Int = 1024 * 1024): Long {
  var position = 0L
  // A page size that is not positive returns 0 without opening the stream.
  if (pageSize <= 0) return 0
  readStream(offset)?.use { stream ->
    val buffer = ByteArray(pageSize)
    try {
      while (position < size) {
        val required = pageSize.toLong().coerceAtMost(size - position)
        val bytesRead = stream.read(buffer, 0, required.toInt())
        if (bytesRead == -1) break
        to.write(buffer, 0, bytesRead)
        position += bytesRead
      }
      return position
    }
    catch (e: IOException) {
      LOG.warn(e)
      return 0L
    }
  }
  return 0L
}

fun FileInfo.downloadToFile(file: File,
                            offset: Long,
                            size: Long,
                            append: Boolean,
                            pageSize: Int = 1024 * 1024): Long {
  // `append` chooses between truncating and extending the file; the local stream is closed once
  // the transfer ends.
  FileOutputStream(file, append).use { return transferPaged(it, offset, size, pageSize) }
}

fun FileInfo.downloadToTempFile(offset: Long, size: Long, append: Boolean, pageSize: Int = 1024 * 1024): File {
  // The file name is the prefix and `rfs` the suffix; true asks for deletion on exit. The file is
  // returned however many bytes arrived.
  val tempFile = FileUtil.createTempFile(name, "rfs", true)
  downloadToFile(tempFile, offset, size, append, pageSize)
  return tempFile
}

/**
 * The receiver is the container: true when `other` is the same path or lies beneath it. `/data`
 * contains `/data/x` but not `/database`, because a separator must follow. A file and a directory
 * whose paths match apart from a trailing slash do not contain each other.
 */
fun FileInfo.isContainedIn(other: FileInfo): Boolean {
  val wherePath = externalPath
  val whatPath = other.externalPath
  if (isDirectory != other.isDirectory && wherePath.withSlash() == whatPath.withSlash())
    return false
  return wherePath == whatPath || whatPath.startsWith(wherePath + File.separatorChar) || whatPath.startsWith(wherePath.withSlash())
}

fun FileInfo.copyUnder(parentDir: FileInfo,
                       overwrite: Boolean = true): RemoteFsTask? {
  return copyUnder(parentDir.path, parentDir.driver, overwrite)
}

fun FileInfo.copyUnder(parentPath: RfsPath,
                       targetDriver: Driver,
                       overwrite: Boolean = true): RemoteFsTask? {
  val targetPath = parentPath.child(nameForDriver(targetDriver), isDirectory)
  return copyAsync(targetPath, targetDriver, overwrite)
}

fun FileInfo.copyWithRenameUnder(parentDirPath: RfsPath,
                                 targetDriver: Driver,
                                 newName: String,
                                 overwrite: Boolean = true): RemoteFsTask? {
  val targetPath = parentDirPath.child(newName, isDirectory)
  return copyAsync(targetPath, targetDriver, overwrite)
}

/**
 * A null newName keeps the current name; a target equal to the current path gives a no-op task
 * instead of a rename.
 */
fun FileInfo.renameUnder(parentPath: RfsPath, overwrite: Boolean = true, newName: String? = null): RemoteFsTask {
  val targetPath = parentPath.child(newName ?: name, isDirectory)
  return if (targetPath == path) {
    NothingToDoTask(MessagesBundle.message("rfs.target.path.same.as.source"))
  }
  else {
    renameAsync(targetPath, overwrite)
  }
}

fun FileInfo.getPresentableName(): String {
  return "(${driver.presentableName})/${path}"
}

const val safeCopySuffix = "__UTIL_BDTOOLS_SAFE_COPY_"

private val counter = AtomicInteger(0)

/**
 * Copies without overwrite to a uniquely suffixed sibling, then renames it over the target with
 * overwrite. The counter plus the current millis keeps concurrent calls apart. Returns false if no
 * sibling path can be resolved.
 */
fun FileInfo.safeOverwriteCopyToHdfs(targetPath: RfsPath, toDriver: Driver): Boolean {
  val safeSuffix = "__${counter.incrementAndGet()}__$safeCopySuffix${System.currentTimeMillis()}"
  val intermediateTarget = targetPath.resolveSibling("${targetPath.name}$safeSuffix", isDirectory) ?: return false
  try {
    if (copy(intermediateTarget, toDriver, false)) {
      val fi = toDriver.getFileStatus(intermediateTarget) ?: return false
      if (fi.rename(targetPath, true))
        return true
    }
    return false
  }
  finally {
    val fi = toDriver.getFileStatus(intermediateTarget)
    fi?.delete()
  }
}

fun FileInfo.parentPath(): RfsPath {
  // An entry without a parent path falls back to the driver's root.
  return path.parent ?: driver.getRoot()
}

/**
 * When permission info is missing, the entry is reported as not locked.
 */
fun FileInfo.writeLocked(): Boolean {
  val fp = permission
  return fp != null && !fp.writeable
}

fun FileInfo.readLocked(): Boolean {
  val fp = permission
  return fp != null && !fp.readable
}

fun FileInfo.isEmptySyntheticDirectory(): Boolean {
  // The elvis binds tighter than &&, so the listing is fetched only for synthetic entries, and a
  // null listing counts as empty.
  return isSynthetic && driver.listStatus(path)?.none() ?: true
}

fun FileInfo.children(): Iterable<FileInfo>? {
  return driver.listStatus(path)
}

fun FileInfo.cachedChildren(): Iterable<FileInfo>? {
  // Asks the driver's file info manager for cached children, which it may reload; null when it
  // returns nothing.
  return driver.fileInfoManager.getCachedChildrenOrReload(path)?.fileInfos
}
