/*
 * Keeps an on-disk cache of downloaded file pages, each with its serialized MetaInfo, under one
 * temp directory, and persists that directory along with the most recently used paths. touch
 * creates a page file, writeMeta stores metadata beside it, and lookUp and lookUpMeta read both
 * back later. Creating a page file or calling setFirst moves its path to the front of fileHolder.
 * Only the first LIMIT paths survive: getState persists them and a shutdown hook deletes the rest.
 */
package com.jetbrains.bigdatatools.rfs.localcache

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.util.io.FileUtil
import com.jetbrains.bigdatatools.data.StructuredFilesUtil
import com.jetbrains.bigdatatools.rfs.driver.FileInfo
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.util.concurrent.ConcurrentLinkedDeque

@State(name = "RfsDownloadedStorageManager", storages = [Storage("bigdataide_settings.xml")])
class RfsDownloadedStorageManager : PersistentStateComponent<RfsDownloadedStorageState> {
  /**
   * Null until touch, writeMeta or loadState sets it; while it is unset, lookups return null and
   * the shutdown hook does nothing.
   */
  private var tempBaseDir: File? = null

  /**
   * Relative cache paths, most recently used first; adding entries only through setFirst keeps
   * them free of duplicates.
   */
  private val fileHolder: ConcurrentLinkedDeque<String> = createFileHolder()

  private fun createFileHolder(): ConcurrentLinkedDeque<String> {
    val deque = ConcurrentLinkedDeque<String>()
    java.lang.Runtime.getRuntime().addShutdownHook(object : Thread() {
      override fun run() {
        tempBaseDir ?: return
        // Files beyond the persisted limit are removed on exit
        deque.drop(LIMIT).forEach { clearDownloaded(it) }
      }
    })
    return deque
  }

  private fun initTempDir() {
    if (tempBaseDir == null) {
      tempBaseDir = FileUtil.createTempDirectory("HDFS-", "downloaded", false)
    }
  }

  /**
   * Each page gets its own subdirectory derived from the file info and page number, holding the
   * file under its downloaded name; getDownloadedPath reports page 0.
   */
  private fun getPath(fileInfo: FileInfo, pageNum: Long) =
    StructuredFilesUtil.createTempMidFileName(fileInfo, pageNum) + File.separator +
    StructuredFilesUtil.makeDownloadedName(fileInfo.name)

  private fun getFile(path: String) = File(tempBaseDir!!, path)

  private fun getMetaPath(fileInfo: FileInfo, pageNum: Long) =
    makeMetaPath(getPath(fileInfo, pageNum))

  private fun makeMetaPath(path: String) = path + "_meta"


  /**
   * Removing before addFirst keeps one entry per path, so a reused path moves to the front instead
   * of appearing twice.
   */
  private fun setFirst(path: String) {
    fileHolder.remove(path)
    fileHolder.addFirst(path)
  }

  private fun writeMetaToFile(metaInfo: MetaInfo, file: File) {
    FileOutputStream(file).use { fileOut ->
      ObjectOutputStream(fileOut).use { out ->
        out.writeObject(metaInfo)
      }
    }
  }

  private fun readMetaFromFile(file: File) =
    if (!file.exists() || file.isDirectory || file.length() == 0L) null
    else FileInputStream(file).use { fileIn ->
      ObjectInputStream(fileIn).use { buf ->
        buf.readObject() as? MetaInfo
      }
    }

  /**
   * The parent directory is deleted last because File.delete cannot remove a non-empty directory;
   * any failure, including an unset temp dir, is ignored.
   */
  private fun clearDownloaded(path: String) {
    try {
      val file = getFile(path)
      file.delete()
      getFile(makeMetaPath(path)).delete()
      file.parentFile.delete()
    }
    catch (exception: Exception) {
      // nop
    }
  }

  fun setFirst(fileInfo: FileInfo, pageNum: Long) {
    val path = getPath(fileInfo, pageNum)
    setFirst(path)
  }

  fun getDownloadedPath(fileInfo: FileInfo) =
    tempBaseDir?.let { getFile(getPath(fileInfo, 0)).absolutePath }

  /**
   * Any old copy is deleted and an empty file is recreated, so its modification time is now, which
   * lookUp later compares against.
   */
  fun touch(fileInfo: FileInfo, pageNum: Long): File {
    initTempDir()

    val path = getPath(fileInfo, pageNum)
    val file = getFile(path)
    file.delete()
    if (!file.parentFile.exists()) {
      file.parentFile.mkdirs()
    }
    file.createNewFile()
    setFirst(path)
    return file
  }

  fun writeMeta(fileInfo: FileInfo, pageNum: Long, metaInfo: MetaInfo) {
    initTempDir()

    try {
      val path = getMetaPath(fileInfo, pageNum)
      val file = File(tempBaseDir!!, path)
      writeMetaToFile(metaInfo, file)
    } catch (e: Exception) {
      // do not show/log exception for writing meta error
    }
  }

  fun lookUp(fileInfo: FileInfo, pageNum: Long, timestamp: Long): File? {
    tempBaseDir ?: return null

    val path = getPath(fileInfo, pageNum)
    val file = getFile(path)
    if (!file.exists() || file.isDirectory) {
      return null
    }

    // A copy last modified before the given timestamp counts as stale: for example, a copy cached
    // at 1000 checked with timestamp 2000 is deleted along with its meta.
    if (file.lastModified() < timestamp) {
      clearDownloaded(path)
      return null
    }

    return file
  }

  fun lookUpMeta(fileInfo: FileInfo, pageNum: Long): MetaInfo? {
    tempBaseDir ?: return null

    val path = getMetaPath(fileInfo, pageNum)
    val file = File(tempBaseDir!!, path)
    if (!file.exists() || file.isDirectory) {
      return null
    }

    if (file.length() == 0L) {
      return null
    }

    // readMetaFromFile returns null when the content is not a MetaInfo, and any read or
    // deserialization error also yields null.
    return try {
      readMetaFromFile(file)
    } catch (e: Exception) {
      null // do not show/log exception for reading meta error
    }
  }

  /**
   * Only the first LIMIT (10) most recent paths are persisted, which are the same ones the
   * shutdown hook keeps.
   */
  override fun getState() =
    RfsDownloadedStorageState(tempBaseDir?.absolutePath, fileHolder.take(LIMIT))

  override fun loadState(state: RfsDownloadedStorageState) {
    // A saved directory is adopted only if none exists yet in this session; otherwise the current
    // directory is kept, or a new one is created.
    if (tempBaseDir == null && state.mainDirPath != null) {
      tempBaseDir = File(state.mainDirPath!!)
    } else {
      initTempDir()
    }

    // Iterating in reverse with addFirst rebuilds the saved order: [a, b, c] is added as c, b, a,
    // which leaves the deque as a, b, c.
    for (path in state.fileList.reversed()) {
      setFirst(path)
    }
  }

  companion object {
    private const val LIMIT = 10
  }
}
