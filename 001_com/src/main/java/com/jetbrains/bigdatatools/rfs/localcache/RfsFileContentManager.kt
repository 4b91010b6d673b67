/*
 * Serves remote file content page by page, checking an in-memory map first, then the
 * application-wide downloaded storage, and only then downloading under a background progress
 * indicator. Every content or meta request first refreshes the file status through its driver.
 * When the status changed, entries for the old status are dropped from memory and their cache
 * files deleted. Metadata is attached to cached pages lazily and written to the storage manager.
 */
package com.jetbrains.bigdatatools.rfs.localcache

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.TaskInfo
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.CharsetToolkit
import com.jetbrains.bigdatatools.rfs.driver.FileInfo
import java.io.File
import java.nio.charset.Charset

class RfsFileContentManager(private val project: Project) {

  private val plainDownloader = PlainContentDownloader()
  private val downloadedStorageManager = ApplicationManager.getApplication().getService(RfsDownloadedStorageManager::class.java)
  /**
   * Keyed by file status plus page number. A changed FileInfo yields a new key, and makeActual
   * purges entries under the old one.
   */
  private val cache = mutableMapOf<CachedContentDescriptor, CachedContent>()

  companion object {
    fun getInstance(project: Project): RfsFileContentManager = project.getService(RfsFileContentManager::class.java)
  }

  fun getContent(fileInfo: FileInfo, pageNum: Long = 0, withMeta: Boolean = false ,
                 openEmptyFiles : Boolean = false): CachedContent? {
    val cachedContent = getOrDownload(fileInfo, pageNum, openEmptyFiles, withMeta)
    // Meta is extracted only on request and only once per cached entry, reading from the already
    // cached file.
    if (cachedContent != null && withMeta && cachedContent.meta == null) {
      cachedContent.meta = downloadMeta(fileInfo, cachedContent.cacheFile)
    }
    return cachedContent
  }

  /**
   * Fallback order: page 0 in memory, then meta stored on disk, then meta extracted without a
   * local file, then a full page 0 download with meta.
   */
  fun getMeta(info: FileInfo): MetaInfo? {
    val fileInfo = makeActual(info) ?: return null
    val cachedContent = cache[CachedContentDescriptor(fileInfo, 0)]
    if (cachedContent != null) {
      if (cachedContent.meta == null) {
        cachedContent.meta = downloadMeta(fileInfo, cachedContent.cacheFile)
      }
      // Written even when meta was already present in memory.
      cachedContent.meta?.let { downloadedStorageManager.writeMeta(fileInfo, 0, it) }
      return cachedContent.meta
    }

    val alreadyDownloaded = checkAlreadyDownloaded(fileInfo, 0)

    return if (alreadyDownloaded?.meta != null) {
      alreadyDownloaded.meta
    }
    else {
      downloadMeta(fileInfo, null) ?: getContent(fileInfo, 0,
                                                 withMeta = true,
                                                 openEmptyFiles = false)?.meta
    }
  }

  fun getContentFile(fileInfo: FileInfo, pageNum: Long = 0, openEmptyFiles : Boolean = false): File? {
    val cachedContent = getOrDownload(fileInfo, pageNum, openEmptyFiles)
    return cachedContent?.cacheFile
  }

  fun getContentString(fileInfo: FileInfo, pageNum: Long = 0): String? = getContentFile(fileInfo, pageNum)?.let { loadFileWithEncoding(it) }

  /**
   * Consults only the in-memory map, so pages stored on disk but not yet loaded report false.
   */
  fun hasCachedContent(fileInfo: FileInfo, pageNum: Long = 0) = cache[CachedContentDescriptor(fileInfo, pageNum)] != null

  /**
   * Falls back to the plain downloader when no specialised one claims the file.
   */
  private fun selectDownloader(fileInfo: FileInfo): ContentDownloader = ContentDownloader.getSuitable(fileInfo, project) ?: plainDownloader

  private fun getOrDownload(initialFileInfo: FileInfo,
                            pageNum: Long,
                            downloadEmptyFiles: Boolean = false,
                            withMeta : Boolean = false,
  ): CachedContent? {
    val fileInfo = makeActual(initialFileInfo) ?: return null

    // Unless empty files are allowed, zero-length files and pages starting past the end are
    // refused. With page size P, page 2 of a file shorter than 2P returns null.
    if (!downloadEmptyFiles && (fileInfo.length == 0L
                                || pageNum * ContentDownloader.PAGE > fileInfo.length))
      return null

    // We have in memory cache
    val inMemoryDownloadedFile = cache[CachedContentDescriptor(fileInfo, pageNum)]
    if (inMemoryDownloadedFile != null)
      return inMemoryDownloadedFile

    // We have the page in local storage
    val alreadyDownloadedFile = checkAlreadyDownloaded(fileInfo, pageNum)
    if (alreadyDownloadedFile != null)
      return alreadyDownloadedFile

    // We have to download the page
    val content = downloadFilePart(fileInfo,pageNum, withMeta, downloadEmptyFiles) ?: return null
    // Stored under the refreshed status, not the caller's original FileInfo.
    cache[CachedContentDescriptor(fileInfo,pageNum)] = content
    content.meta?.let { downloadedStorageManager.writeMeta(fileInfo, pageNum, it) }
    return content
  }

  /**
   * The lookup includes the modification time, so pages stored for another modification are not
   * returned. A hit is promoted into the memory map.
   */
  private fun checkAlreadyDownloaded(fileInfo: FileInfo, pageNum: Long): CachedContent? {
    val alreadyDownloadedFile = downloadedStorageManager.lookUp(fileInfo, pageNum,
                                                                fileInfo.modificationTime) ?: return null
    return CachedContent(downloadedStorageManager.lookUpMeta(fileInfo, pageNum), alreadyDownloadedFile,
                         fileInfo.modificationTime).also {
      cache[CachedContentDescriptor(fileInfo, pageNum)] = it
    }
  }

  /**
   * Returns the given info unchanged when the driver reports an equal status. Otherwise it returns
   * the driver's result, which callers treat as "no content" when null.
   */
  private fun makeActual(fileInfo: FileInfo) : FileInfo? {
    val newFileInfo = fileInfo.driver.getFileStatus(fileInfo.getPath())

    if (newFileInfo == fileInfo) return fileInfo
    // Cache obsolete relative to new version
    val cacheToRemove = cache.filter {
      it.key.fileInfo == fileInfo
    }

    cacheToRemove.forEach { (descriptor, content) ->
      cache.remove(descriptor)
      // The deleted file is also the one the storage manager may return, so this evicts the disk
      // copy too.
      content.cacheFile.delete()
    }

    return newFileInfo
  }

  private fun loadFileWithEncoding(file: File): String {
    // Guesses the charset from up to 1000 leading bytes, defaulting to UTF-8 when undecided.
    val encoding = CharsetToolkit.guessEncoding(file, 1000, Charset.forName("UTF-8"))
    return FileUtil.loadFile(file, encoding)
  }

  private fun downloadMeta(fileInfo: FileInfo, cachedFile: File?): MetaInfo? = selectDownloader(fileInfo).extractMeta(fileInfo, cachedFile)

  private fun downloadFilePart(fileInfo: FileInfo, pageNum: Long, withMeta: Boolean,
                               downloadEmptyFiles: Boolean) : CachedContent?{
    val taskInfo = object : TaskInfo {
      override fun getTitle(): String {
        return "Downloading page $pageNum of ${fileInfo.externalPath}"
      }

      override fun getCancelText(): String {
        return "Stop"
      }

      override fun getCancelTooltipText(): String {
        return "Stop"
      }

      override fun isCancellable(): Boolean {
        return false
      }

    }

    val idx = RfsBackgroundProcessIndicator(project, taskInfo)
    // Runs the download synchronously on the calling thread, with progress shown through the
    // indicator. The result is whatever the chosen downloader returns, possibly null.
    return ProgressManager.getInstance().runProcess(Computable { selectDownloader(fileInfo).download(fileInfo, downloadedStorageManager,
                                                                                                     pageNum, withMeta, downloadEmptyFiles) } , idx)
  }

}
