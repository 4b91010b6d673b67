/*
 * Defines how a page of a remote file is downloaded into local cache storage, and picks an
 * implementation from the registered extension point. Selection first asks every downloader's
 * accept in order. Only when none accepts are the file's leading bytes read and offered to
 * MagicAware downloaders. Downloaders marked InternalFeature are hidden unless internal features
 * are enabled.
 */
package com.jetbrains.bigdatatools.rfs.localcache

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.util.BdIdeRegistryUtil
import com.jetbrains.bigdatatools.common.util.InternalFeature
import java.io.File

abstract class ContentDownloader {
  /**
   * Returns null when nothing was cached; allowEmpty decides whether a page with no bytes may
   * still produce a cache entry.
   */
  abstract fun download(fileInfo: FileInfo,
                        storageManager: RfsDownloadedStorageManager,
                        pageNum: Long = 0,
                        withMeta: Boolean = false,
                        allowEmpty: Boolean): CachedContent?

  abstract fun accept(
    fileInfo: FileInfo): Boolean

  abstract fun extractMeta(fileInfo: FileInfo, tempFile: File?): MetaInfo?

  open fun contentExtension(): String = "data.csv"

  companion object {
    private val EP_NAME = ExtensionPointName.create<ContentDownloader>("com.intellij.bigdatatools.rfs.fileContentDownloader")

    private fun getAll(project: Project?): Array<ContentDownloader> {
      return if (BdIdeRegistryUtil.isInternalFeaturesAvailable())
        EP_NAME.getExtensions(project)
      else
        EP_NAME.getExtensions(project).filter { it !is InternalFeature }.toTypedArray()
    }

    fun getSuitable(fileInfo: FileInfo, project: Project?): ContentDownloader? {
      // Lazy so the remote file is only opened when no downloader accepts it through accept.
      val magic = lazy { fileInfo.readMagic() }

      getAll(project).firstOrNull { it.accept(fileInfo) }?.let { return it }

      getAll(project).forEach {
        if (it is MagicAware && it.checkMagic(magic.value)) {
          return it
        }
      }
      return null
    }

    /**
     * Page size in bytes for structured files; page n starts at byte n * 65535.
     */
    const val PAGE = 65535L
    const val MAGIC_SIZE = 4
    /**
     * 10 * 1024 * 1024 = 10485760 bytes, the chunk size used for files that are not structured.
     */
    const val SINGLE_FILE_LIMIT = 10 * 1024 * 1024L
  }

}
