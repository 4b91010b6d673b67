package com.jetbrains.bigdatatools.rfs.driver

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.io.FileUtil
import com.jetbrains.bigdatatools.rfs.util.withSlash
import com.jetbrains.bigdatatools.util.MessagesBundle
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicInteger

val LOG: Logger = Logger.getInstance(FileInfo::class.java)

/**
 * Fills a buffer of exactly `size` bytes from `offset`. Returns null if there is no stream, the
 * stream ends before `size` bytes, or reading throws.
 */
fun FileInfo.read(offset: Long, size: Int): ByteBuffer? {
  val bytes = ByteBuffer.allocate(size)
  readStream(offset)?.use { stream ->
    var position = 0
    try {
      while (position < size) {
        // Reads straight into the backing array, so the buffer's position stays 0 and callers read
        // from the start.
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
 * Returns false when there is no stream or the write throws. The flush runs on both paths, before
 * `use` closes the stream.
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
 * Copies at most `size` bytes in chunks of `pageSize` and returns the count. For example, 2.5 MiB
 * with 1 MiB pages reads 1, 1, then 0.5 MiB. An early end returns fewer bytes. An IOException
 * returns 0, even though part of the data may already be in `to`.
 */
fun FileInfo.transferPaged(to: OutputStream, offset: Long, size: Long, pageSize: Int = 1024 * 1024): Long {
  var position = 0L
  if (pageSize <= 0) return 0
  readStream(offset)?.use { stream ->
    val buffer = ByteArray(pageSize)
    try {
      while (position < size) {
        // The chunk is never larger than `pageSize`, so `toInt` cannot overflow.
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
  FileOutputStream(file, append).use { return transferPaged(it, offset, size, pageSize) }
}

fun FileInfo.downloadToTempFile(offset: Long, size: Long, append: Boolean, pageSize: Int = 1024 * 1024): File {
  // The temp file is marked for deletion on exit. It may hold fewer bytes than requested, since
  // the count is ignored.
  val tempFile = FileUtil.createTempFile(name, "rfs", true)
  downloadToFile(tempFile, offset, size, append, pageSize)
  return tempFile
}

fun FileInfo.isContainedIn(other: FileInfo): Boolean {
  val wherePath = externalPath
  val whatPath = other.externalPath
  // A file and a directory whose paths differ only by a trailing slash do not contain each other.
  if (isDirectory != other.isDirectory && wherePath.withSlash() == whatPath.withSlash())
    return false
  // "/a" contains "/a/b" but not "/ab".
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

fun FileInfo.renameUnder(parentPath: RfsPath, overwrite: Boolean = true, newName: String? = null): RemoteFsTask {
  val targetPath = parentPath.child(newName ?: name, isDirectory)
  // A target equal to the source yields a no-op task instead of a rename.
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

fun FileInfo.safeOverwriteCopyToHdfs(targetPath: RfsPath, toDriver: Driver): Boolean {
  // The counter and the timestamp keep intermediate names distinct across calls.
  val safeSuffix = "__${counter.incrementAndGet()}__$safeCopySuffix${System.currentTimeMillis()}"
  val intermediateTarget = targetPath.resolveSibling("${targetPath.name}$safeSuffix", isDirectory) ?: return false
  try {
    // Copy to a sibling first, then rename over the target, so the target never holds a
    // half-written copy.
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
  return path.parent ?: driver.getRoot()
}

fun FileInfo.writeLocked(): Boolean {
  val fp = permission
  return fp != null && !fp.writeable
}

fun FileInfo.readLocked(): Boolean {
  val fp = permission
  return fp != null && !fp.readable
}

fun FileInfo.isEmptySyntheticDirectory(): Boolean {
  // True only for a synthetic entry whose listing is null or empty.
  return isSynthetic && driver.listStatus(path)?.none() ?: true
}

fun FileInfo.children(): Iterable<FileInfo>? {
  return driver.listStatus(path)
}

fun FileInfo.cachedChildren(): Iterable<FileInfo>? {
  return driver.fileInfoManager.getCachedChildrenOrReload(path)?.fileInfos
}
