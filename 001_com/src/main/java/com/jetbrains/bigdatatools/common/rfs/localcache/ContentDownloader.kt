/*
 * Defines how a remote FileInfo becomes locally cached content, and chooses which registered
 * downloader handles a given file. Implementations come from an extension point, and getAll hides
 * InternalFeature ones unless internal features are enabled. getSuitable first tries the non-plain
 * downloaders through accept, then MagicAware ones against the file's leading bytes, and finally
 * falls back to the plain downloader. The chosen downloader's download writes bytes through the
 * storage manager and returns a CachedContent, with MetaInfo from extractMeta when asked.
 */
package com.jetbrains.bigdatatools.common.rfs.localcache

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.util.BdIdeRegistryUtil
import com.jetbrains.bigdatatools.common.util.InternalFeature
import java.io.File

abstract class ContentDownloader {
  abstract fun accept(fileInfo: FileInfo): Boolean

  abstract fun extractMeta(fileInfo: FileInfo, tempFile: File?): MetaInfo?

  abstract fun download(fileInfo: FileInfo,
                        storageManager: RfsDownloadedStorageManager,
                        pageNum: Long = 0,
                        withMeta: Boolean = false,
                        allowEmpty: Boolean): CachedContent

  open fun contentExtension(fileInfo: FileInfo): String {
    return ""
  }

  companion object {
    /**
     * Cap for one read of a non-structured file: 10 * 1024 * 1024 = 10485760 bytes.
     */
    const val SINGLE_FILE_LIMIT: Long = 10 * 1024 * 1024
    /**
     * Page size for structured files: 32767 * 2 + 1 = 65535 bytes, so page n starts at byte n *
     * 65535.
     */
    const val PAGE: Long = (Short.MAX_VALUE * 2 + 1).toLong()

    private val EP_NAME = ExtensionPointName.create<ContentDownloader>("com.intellij.bigdatatools.rfs.fileContentDownloader")

    /**
     * With internal features on, all extensions are returned as they are; otherwise a copy is
     * returned without InternalFeature implementations.
     */
    fun getAll(project: Project?) = if (BdIdeRegistryUtil.isInternalFeaturesAvailable()) EP_NAME.getExtensions(project)
    else arrayOf(*EP_NAME.getExtensions(project))
      .filter { it !is InternalFeature }
      .toTypedArray()

    // Tries special downloaders by file info first, then by magic bytes, and falls back to the plain one.
    fun getSuitable(fileInfo: FileInfo, project: Project?): ContentDownloader? {
      // Lazy, so the magic bytes are read only when no special downloader accepts the file from
      // FileInfo alone.
      val magic: ByteArray by lazy { fileInfo.readMagic(project) }
      val allSpecial = getAll(project).filter { !it.isPlainContentDownloader() }
      return allSpecial.firstOrNull { it.accept(fileInfo) }
             ?: allSpecial.firstOrNull { it is MagicAware && it.checkMagic(magic) } ?: getPlainDownloader(project)
    }

    private fun getPlainDownloader(project: Project?): ContentDownloader? {
      return getAll(project).firstOrNull { it.isPlainContentDownloader() }
    }

    /**
     * The exact class name is compared, so a subclass such as FullTextContentDownloader counts as
     * special rather than plain.
     */
    private fun ContentDownloader.isPlainContentDownloader() = javaClass.name == PlainContentDownloader::class.java.name
  }
}
