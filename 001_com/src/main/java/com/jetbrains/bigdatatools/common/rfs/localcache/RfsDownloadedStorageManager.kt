/*
 * Keeps downloaded pages of remote files under one temporary base directory, each page in its own
 * subdirectory, with a serialized MetaInfo file beside the content and an in-memory cache of
 * byte-order marks. touch creates an empty content file for a page, and lookUp later returns it
 * only while it is not older than the caller's timestamp. writeMeta, lookUpMeta and
 * findRelevantMetadata store and read the metadata. fileHolder orders relative content paths by
 * recent use; getState persists the base directory and the newest FILE_LIMIT paths, loadState
 * restores them, and a shutdown hook deletes the rest.
 */
package com.jetbrains.bigdatatools.common.rfs.localcache

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.io.FileUtilRt
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.bigdatatools.common.data.StructuredFilesUtil
import com.jetbrains.bigdatatools.common.editor.decorator.file.RfsInMemoryFile
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.table.editor.LoadingLightVirtualFile
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentLinkedDeque

@State(name = "RfsDownloadedStorageManager", storages = [Storage("bigdataide_settings.xml")])
class RfsDownloadedStorageManager : PersistentStateComponent<RfsDownloadedStorageState> {
  companion object {
    /**
     * Null gives false; otherwise both markers must appear somewhere in the path, in any order.
     */
    fun isInTempDir(canonicalPath: String?): Boolean = canonicalPath?.contains(PREFIX_TEMP_DIR) == true && canonicalPath.contains(
      SUFFIX_TEMP_DIR)

    /**
     * An RfsInMemoryFile is first unwrapped to its cached file, and the meta sibling is searched
     * in that file's parent directory under either of two names.
     */
    fun hasFileMetadata(virtualFile: VirtualFile): Boolean {
      val actualFile =
        if (virtualFile is RfsInMemoryFile)
          virtualFile.cachedFile
        else virtualFile
      val grandParent = actualFile.parent ?: return false
      grandParent.findChild("${actualFile.name}$META_SUFFIX")?.let { return true }
      grandParent.findChild("${actualFile.name}($SUFFIX_TEMP_DIR)$META_SUFFIX")?.let { return true }
      return false
    }

    const val PREFIX_TEMP_DIR = "HDFS-"
    const val SUFFIX_TEMP_DIR = "downloaded"
    const val META_SUFFIX = "_meta"

    private const val FILE_LIMIT = 10
    private const val BOM_LIMIT = 500
  }

  /**
   * Null until initTempDir or loadState sets it; most lookups return null while it is unset.
   */
  private var tempBaseDir: File? = null

  private val fileHolder = createFileHolder()

  /**
   * The third constructor argument makes the map access-ordered, so getBom also counts as use, and
   * removeEldestEntry drops the least recently used entry once the map holds more than BOM_LIMIT
   * entries.
   */
  private val bomCache =
    object : LinkedHashMap<FileInfo, ByteArray>(FILE_LIMIT, 0.75f, true) {
      override fun removeEldestEntry(eldest: MutableMap.MutableEntry<FileInfo, ByteArray>?): Boolean {
        return size > BOM_LIMIT
      }
    }

  /**
   * The hook captures the deque itself; since setFirst adds at the head, drop skips the FILE_LIMIT
   * most recently used paths and deletes every older one at JVM exit.
   */
  private fun createFileHolder(): ConcurrentLinkedDeque<String> {
    val newHolder = ConcurrentLinkedDeque<String>()
    // On exit, delete everything except the most recently used files
    val hook = object : Thread() {
      override fun run() {
        if (tempBaseDir == null) return
        for (value in newHolder.drop(FILE_LIMIT))
          clearDownloaded(value)
      }
    }
    Runtime.getRuntime().addShutdownHook(hook)
    return newHolder
  }

  private fun initTempDir() {
    if (tempBaseDir == null)
      tempBaseDir = FileUtil.createTempDirectory(PREFIX_TEMP_DIR, SUFFIX_TEMP_DIR, false)
  }

  /**
   * The base name and the extension are sanitized separately, so the dot between them is kept.
   */
  private fun sanitizeName(name: String): String {
    val simpleName = FileUtil.getNameWithoutExtension(name)
    val extension = FileUtilRt.getExtension(name)
    return FileUtil.sanitizeFileName(simpleName) + "." + FileUtil.sanitizeFileName(extension)
  }

  private fun simpleName(fileInfo: FileInfo): String = StructuredFilesUtil.makeDownloadedName(sanitizeName(fileInfo.name))

  private fun createContentPath(downloader: ContentDownloader,
                                fileInfo: FileInfo,
                                pageNum: Long): String =
    StructuredFilesUtil.createTempMidFileName(fileInfo, pageNum) + File.separator +
    StructuredFilesUtil.makeDownloadedName(downloader, fileInfo)

  /**
   * Lists the page's subdirectory and returns the file with the shortest name, so a name wins over
   * the same name plus META_SUFFIX; it returns null with no base directory, no subdirectory or no
   * files.
   */
  private fun retrieveContentFile(fileInfo: FileInfo,
                                  pageNum: Long): File? {
    val tempMidDir = tempBaseDir?.let { File(it, StructuredFilesUtil.createTempMidFileName(fileInfo, pageNum)) } ?: return null
    if (!tempMidDir.exists()) return null
    val files = tempMidDir.listFiles()
    if (files != null && files.size > 1)
      files.sortWith { l, r -> l.name.length.compareTo(r.name.length) }
    return files?.firstOrNull()
  }

  /**
   * Gives a path relative to the base directory and falls back to the computed simple name when no
   * content file exists yet.
   */
  private fun retrieveContentPath(fileInfo: FileInfo,
                                  pageNum: Long): String =
    StructuredFilesUtil.createTempMidFileName(fileInfo, pageNum) + File.separator +
    (retrieveContentFile(fileInfo, pageNum)?.name ?: simpleName(fileInfo))

  private fun getFile(path: String): File = File(tempBaseDir!!, path)

  /**
   * Any file in the content file's directory, other than the content file, whose name ends with
   * META_SUFFIX counts as metadata.
   */
  private fun retrieveMetaFile(fileInfo: FileInfo,
                               pageNum: Long): File? {
    val contentFile = retrieveContentFile(fileInfo, pageNum) ?: return null
    contentFile.parentFile?.listFiles()?.let { children ->
      children.find { it != contentFile && it.name.endsWith(META_SUFFIX) }?.let { return it }
    }
    return null
  }

  private fun getMetaPath(fileInfo: FileInfo, pageNum: Long): String =
    convertMetaPath(StructuredFilesUtil.createTempMidFileName(fileInfo, pageNum) + File.separator + simpleName(fileInfo))

  private fun convertMetaPath(path: String): String = "$path$META_SUFFIX"

  /**
   * Removing before adding keeps each path in the deque at most once, with the newest at the head.
   */
  private fun setFirst(path: String) {
    fileHolder.remove(path)
    fileHolder.addFirst(path)
  }


  private fun writeMetaToFile(metaInfo: MetaInfo, file: File) {
    file.outputStream().use { fs ->
      ObjectOutputStream(fs).use {
        it.writeObject(metaInfo)
      }
    }
  }

  /**
   * A missing, empty or directory file gives null, and an object that is not a MetaInfo also gives
   * null; I/O and deserialization exceptions reach the caller.
   */
  private fun readMetaFromFile(file: File): MetaInfo? =
    if (file.exists() && !file.isDirectory && file.length() != 0L) {
      file.inputStream().use { fs ->
        ObjectInputStream(fs).use {
          it.readObject() as? MetaInfo
        }
      }
    }
    else null

  /**
   * The parent directory is deleted last because File.delete removes only an empty directory; any
   * exception, such as getFile failing with no base directory, is ignored.
   */
  private fun clearDownloaded(path: String) {
    try {
      val tmpFile = getFile(path)
      tmpFile.delete()
      getFile(convertMetaPath(path)).delete()
      tmpFile.parentFile.delete()
    }
    catch (e: Exception) {
    }
  }

  /**
   * Turns an absolute canonical path into the relative form kept in fileHolder, e.g. base
   * "/tmp/HDFS-1downloaded" and "/tmp/HDFS-1downloaded/mid/a.csv" give "mid/a.csv".
   */
  private fun refinePath(path: String?): String? {
    if (path == null) return null
    val prefix = tempBaseDir!!.canonicalPath
    val pref = path.removePrefix(prefix).removeSuffix(File.separator)
    return pref.removePrefix(File.separator)
  }

  /**
   * The metadata is read only if its canonical file lies strictly inside the base directory;
   * otherwise null is returned.
   */
  fun findRelevantMetadata(virtualFile: VirtualFile): MetaInfo? {
    val baseDir = tempBaseDir ?: return null
    val actualFile =
      if (virtualFile is RfsInMemoryFile)
        virtualFile.cachedFile
      else virtualFile
    val grandParent = actualFile.parent ?: return null
    val metaFile: VirtualFile =
      grandParent.findChild("${actualFile.name}$META_SUFFIX")
      ?: grandParent.findChild("${actualFile.name}($SUFFIX_TEMP_DIR)$META_SUFFIX")
      ?: return null
    val file = metaFile.toNioPath().toFile()
    if (!FileUtil.isAncestor(baseDir.canonicalFile, file.canonicalFile, true)) return null
    return readMetaFromFile(file)
  }

  /**
   * A LoadingLightVirtualFile promotes page 0 of its underlying file; any other file promotes its
   * canonical path made relative to the base directory.
   */
  fun setFirst(virtualFile: VirtualFile) {
    if (tempBaseDir == null) return
    (virtualFile as? LoadingLightVirtualFile)?.underlyingFile?.let {
      setFirst(retrieveContentPath(it, 0L))
      return
    }
    refinePath(virtualFile.canonicalPath)?.also { setFirst(it) }
  }

  fun getDownloadedPath(fileInfo: FileInfo): String? {
    tempBaseDir ?: return null
    return retrieveContentFile(fileInfo, 0L)?.absolutePath
  }

  /**
   * Any old file at the path is deleted and an empty one created, and the path becomes most
   * recently used.
   */
  fun touch(downloader: ContentDownloader,
            fileInfo: FileInfo,
            pageNum: Long): File {
    initTempDir()
    val path = createContentPath(downloader, fileInfo, pageNum)
    return getFile(path).also {
      it.delete()
      if (!it.parentFile.exists())
        it.parentFile.mkdirs()
      it.createNewFile()

      setFirst(path)
    }
  }

  /**
   * Deletes only the content file; the metadata file, the directory and the fileHolder entry stay.
   */
  fun clearPage(downloader: ContentDownloader,
                fileInfo: FileInfo,
                pageNum: Long) {
    val path = createContentPath(downloader, fileInfo, pageNum)
    getFile(path).also {
      if (it.exists())
        it.delete()
    }
  }

  fun writeMeta(fileInfo: FileInfo,
                pageNum: Long,
                metaInfo: MetaInfo) {
    initTempDir()
    try {
      writeMetaToFile(metaInfo, File(tempBaseDir!!, getMetaPath(fileInfo, pageNum)))
    }
    catch (e: Exception) {
    }
  }

  /**
   * With the file modified at 1000, a timestamp of 900 returns the file, while 1200 treats it as
   * stale and deletes it with its metadata and directory.
   */
  fun lookUp(fileInfo: FileInfo, pageNum: Long, timestamp: Long): File? {
    if (tempBaseDir == null) return null
    val file = retrieveContentFile(fileInfo, pageNum)
    // No cached content for this page
    if (file == null || !file.exists() || file.isDirectory) return null
    if (file.lastModified() >= timestamp)
      return file
    clearDownloaded(retrieveContentPath(fileInfo, pageNum))
    return null
  }

  /**
   * Unlike findRelevantMetadata, deserialization failures here become null.
   */
  fun lookUpMeta(fileInfo: FileInfo, pageNum: Long): MetaInfo? {
    if (tempBaseDir == null) return null
    val metaFile = retrieveMetaFile(fileInfo, pageNum)
    if (metaFile == null || !metaFile.exists() || metaFile.isDirectory || metaFile.length() == 0L) return null
    return try {
      readMetaFromFile(metaFile)
    }
    catch (e: Exception) {
      null
    }
  }

  fun getBom(fileInfo: FileInfo): ByteArray? = bomCache[fileInfo]

  fun storeBom(fileInfo: FileInfo, bom: ByteArray) {
    bomCache[fileInfo] = bom
  }

  /**
   * Only the first FILE_LIMIT paths are saved, the same ones the shutdown hook keeps.
   */
  override fun getState() = RfsDownloadedStorageState(tempBaseDir?.absolutePath, fileHolder.take(FILE_LIMIT))

  /**
   * The stored directory is used only when none is set yet; otherwise initTempDir runs.
   */
  override fun loadState(state: RfsDownloadedStorageState) {
    val dir = state.mainDirPath
    if (tempBaseDir == null && dir != null)
      tempBaseDir = File(dir)
    else
      initTempDir()
    // Walking the saved list backwards through setFirst leaves its first entry at the head,
    // keeping the saved order.
    state.fileList.reversed().forEach { setFirst(it) }
  }
}
