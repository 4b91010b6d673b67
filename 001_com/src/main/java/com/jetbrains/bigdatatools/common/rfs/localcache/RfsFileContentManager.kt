/*
 * Provides remote file content page by page as local cache files, backed by a per-project
 * in-memory map and an application-level store of earlier downloads. Every public path goes
 * through getOrDownload, which first refreshes the file status with makeActual and drops stale
 * entries. It then checks the page bounds, looks in the map, then in the store, and only then
 * downloads under a progress indicator. Successful results are put in the map and their meta is
 * persisted. BOM bytes are kept separately in the store, keyed by file info.
 */
package com.jetbrains.bigdatatools.common.rfs.localcache

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.CharsetToolkit
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.ErrorResult
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.OkResult
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.SafeResult
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import java.io.File
import java.nio.charset.Charset

class RfsFileContentManager(private val project: Project) {
  /**
   * Resolved once at construction from the application rather than the project. A missing service
   * fails construction with a message naming the class loader and client.
   */
  private val downloadedStorageManager: RfsDownloadedStorageManager = let {
    val serviceClass = RfsDownloadedStorageManager::class.java
    ApplicationManager.getApplication().getService(serviceClass)
    ?: throw RuntimeException("Cannot find service ${serviceClass.name} (classloader=${serviceClass.classLoader}, client=${ClientId.currentOrNull})")
  }

  /**
   * Keyed by file info and page. Entries are added after downloads or store hits. makeActual
   * removes them, and deletes their files, when the file status changes.
   */
  private val cache: MutableMap<CachedContentDescriptor, CachedContent> = LinkedHashMap<CachedContentDescriptor, CachedContent>()

  fun getContent(fileInfo: FileInfo,
                 pageNum: Long = 0,
                 withMeta: Boolean = false,
                 openEmptyFiles: Boolean = false): SafeResult<CachedContent> {

    val content = getOrDownload(fileInfo, pageNum, openEmptyFiles, withMeta, forceLoad = false)
    if (content is ErrorResult) return content

    // Meta is filled lazily on the shared cached object. A page found in cache without meta gets
    // it extracted from its cache file here, but this meta is not written to the store.
    content.result?.let { it ->
      if (fileInfo.isFile && withMeta && it.meta == null) {
        it.meta = downloadMeta(fileInfo, it.cacheFile)
      }
    }
    return content
  }

  fun getContentFile(fileInfo: FileInfo,
                     pageNum: Long = 0,
                     openEmptyFiles: Boolean = false,
                     forceLoad: Boolean = false): SafeResult<File> {
    // Meta is never requested here because only the file is returned. forceLoad skips both the map
    // and the store.
    val cacheSafeResult = getOrDownload(fileInfo, pageNum, openEmptyFiles, false, forceLoad)
    val result: SafeResult<File> = when (cacheSafeResult) {
      is ErrorResult -> ErrorResult(cacheSafeResult.exception)
      is OkResult -> OkResult(cacheSafeResult.result.cacheFile)
    }
    return result
  }

  /**
   * A failed download gives null, and the error is discarded.
   */
  fun getContentString(fileInfo: FileInfo, pageNum: Long = 0): String? {
    val content = getContentFile(fileInfo, pageNum)
    return content.result?.let { it -> loadFileWithEncoding(it) }
  }

  /**
   * Reads only the stored BOM, never the remote file, so it returns null until getBom has stored
   * one.
   */
  fun getBomLight(fileInfo: FileInfo): ByteArray? {
    return downloadedStorageManager.getBom(fileInfo)
  }

  fun getBom(fileInfo: FileInfo): ByteArray {
    val actualInfo = makeActual(fileInfo) ?: return ByteArray(MAGIC_SIZE)
    val cachedBom = downloadedStorageManager.getBom(actualInfo)
    if (cachedBom != null) return cachedBom
    // The read result is stored so that later calls, including getBomLight, find it without
    // reading again.
    val downloaded = readMagic(actualInfo)
    downloadedStorageManager.storeBom(actualInfo, downloaded)
    return downloaded
  }

  fun hasCachedContent(fileInfo: FileInfo, pageNum: Long = 0): Boolean {
    // Checks only the in-memory map. Pages that are saved in the store but not yet looked up
    // report false.
    return cache[CachedContentDescriptor(fileInfo, pageNum)] != null
  }

  /**
   * A missing downloader throws, which downloadFilePart turns into an ErrorResult.
   */
  private fun selectDownloader(fileInfo: FileInfo): ContentDownloader {
    return ContentDownloader.getSuitable(fileInfo, project) ?: throw IllegalStateException("Downloader is not found for ${fileInfo.path}")
  }

  private fun getOrDownload(info: FileInfo, pageNum: Long, downloadEmptyFiles: Boolean, withMeta: Boolean, forceLoad: Boolean): SafeResult<CachedContent> {
    val fileInfo = makeActual(info) ?: return ErrorResult(Exception(MessagesBundle.message("file.info.is.not.found", info.path)))

    // This test uses the caller's info, not the refreshed one. It skips bounds and both caches,
    // downloads page 0 with empty files allowed, and does not put the result in the map.
    if (info.length == -1L)
      return downloadFullFile(info, withMeta)

    // Pages are 65535 bytes. For a 100000-byte file, page 1 starts at 65535 and passes, while page
    // 2 starts at 131070 and fails. Without downloadEmptyFiles, an empty file or an out-of-range
    // page is reported as empty content.
    if (!downloadEmptyFiles && (fileInfo.length == 0L || pageNum * 65535L > fileInfo.length))
      return ErrorResult(Exception(MessagesBundle.message("rfs.file.view.is.empty.content", fileInfo.externalPath)))

    // Reached with downloadEmptyFiles set. An empty file still passes for page 0, since 0 > 0 is
    // false.
    if (pageNum * 65535L > fileInfo.length)
      return ErrorResult(Exception(MessagesBundle.message("rfs.file.view.page.is.more.than.file.size",
                                                          pageNum, 65535L, fileInfo.length, fileInfo.externalPath)))

    if (!forceLoad) {
      val result = cache[CachedContentDescriptor(fileInfo, pageNum)]
      if (result != null) return OkResult(result)

      checkAlreadyDownloaded(fileInfo, pageNum)?.let {
        return OkResult(it)
      }
    }

    val downloadResult = downloadFilePart(fileInfo, pageNum, withMeta, downloadEmptyFiles)
    if (downloadResult is OkResult) {
      // Only successes are cached. Any meta returned by the download is also persisted for this
      // page.
      cache[CachedContentDescriptor(fileInfo, pageNum)] = downloadResult.result
      downloadResult.result.meta?.let { meta -> downloadedStorageManager.writeMeta(fileInfo, pageNum, meta) }
    }
    return downloadResult
  }

  private fun downloadFullFile(info: FileInfo, withMeta: Boolean): SafeResult<CachedContent> {
    return downloadFilePart(info, 0, withMeta, true)
  }

  private fun checkAlreadyDownloaded(fileInfo: FileInfo, pageNum: Long): CachedContent? {
    // A stored file counts only if it matches the current modification time. A hit is also put in
    // the map.
    val file = downloadedStorageManager.lookUp(fileInfo, pageNum, fileInfo.modificationTime)
    if (file != null) {
      val meta = downloadedStorageManager.lookUpMeta(fileInfo, pageNum)
      val alreadyDownloaded = CachedContent(meta, file, fileInfo.modificationTime)
      cache[CachedContentDescriptor(fileInfo, pageNum)] = alreadyDownloaded
      return alreadyDownloaded
    }
    return null
  }

  /**
   * Fetches fresh status from the driver, and resultOrThrow lets driver errors propagate. If the
   * info or its modification time differs, every map entry for the old info is removed, its cache
   * file is deleted, and the new info is returned. Otherwise the passed object is returned.
   */
  private fun makeActual(fileInfo: FileInfo): FileInfo? {
    val newInfo = fileInfo.driver.getFileStatus(fileInfo.path, true).resultOrThrow()
    if (newInfo != fileInfo || newInfo.modificationTime != fileInfo.modificationTime) {
      val toRemove = cache.filter { it.key.fileInfo == fileInfo }
      for ((descr, cont) in toRemove) {
        cache.remove(descr)
        cont.cacheFile.delete()
      }
    }
    else {
      return fileInfo
    }
    return newInfo
  }

  private fun loadFileWithEncoding(file: File): String {
    // Guesses the charset from the first 1000 bytes, falling back to UTF-8.
    val encoding = CharsetToolkit.guessEncoding(file, 1000, Charset.forName("UTF-8"))
    return FileUtil.loadFile(file, encoding)
  }

  private fun downloadMeta(fileInfo: FileInfo, cachedFile: File): MetaInfo? {
    // Directories give null meta without a downloader being chosen.
    return if (fileInfo.isFile) selectDownloader(fileInfo).extractMeta(fileInfo, cachedFile)
    else null
  }

  private fun downloadFilePart(fileInfo: FileInfo, pageNum: Long, withMeta: Boolean, downloadEmptyFiles: Boolean): SafeResult<CachedContent> {
    val taskInfo = DownloadFilePartTaskInfo(pageNum, fileInfo)
    val indicator = RfsBackgroundProcessIndicator(project, taskInfo)
    // Runs under a background indicator titled with the page and path. Any Throwable, from
    // choosing or from downloading, is returned as an ErrorResult.
    return ProgressManager.getInstance().runProcess(
      Computable {
        try {
          val downloader = selectDownloader(fileInfo)
          val content = downloader.download(fileInfo, downloadedStorageManager, pageNum, withMeta, downloadEmptyFiles)
          OkResult(content)
        }
        catch (t: Throwable) {
          ErrorResult(t)
        }
      }, indicator)
  }

  companion object {
    /**
     * Number of leading bytes returned as the file's BOM.
     */
    private const val MAGIC_SIZE: Int = 4

    /**
     * Project-level service lookup, which throws if the service is not registered.
     */
    fun getInstance(project: Project) = project.getService(RfsFileContentManager::class.java)
                                        ?: throw IllegalStateException("Cannot find service ${RfsFileContentManager::class.java.name} " +
                                                                       "in $project (classloader=${RfsFileContentManager::class.java.classLoader}")

    fun readMagic(fileInfo: FileInfo): ByteArray {
      val magic = ByteArray(MAGIC_SIZE)
      // A single read may fill fewer than MAGIC_SIZE bytes. Unfilled bytes, or all of them when no
      // stream is returned, stay zero.
      fileInfo.readStream(0, null).result?.use {
        it.read(magic)
      }
      return magic
    }
  }
}
