/*
 * Sorts file names and extensions into structured table data, either binary (parquet, orc, avro)
 * or text (csv, tsv), and builds local names for downloaded or cached copies. A downloaded copy
 * keeps its table extension with "(downloaded)" appended, so the check helpers strip that suffix
 * before matching. Temporary names start with an MD5 of the remote path, so the prefix depends on
 * that path as well as on the name.
 */
package com.jetbrains.bigdatatools.common.data

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.io.FileUtilRt
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.localcache.ContentDownloader
import com.jetbrains.bigdatatools.common.rfs.localcache.MagicAware
import org.apache.commons.codec.digest.DigestUtils

object StructuredFilesUtil {
  const val DOWNLOADED_SUFFIX = "(downloaded)"

  const val PARQUET_EXT = "parquet"
  const val ORC_EXT = "orc"
  const val AVRO_EXT = "avro"

  private val BINARY_TABLE_FILES = setOf(PARQUET_EXT, ORC_EXT, AVRO_EXT)

  private val TEXT_TABLE_FILES = setOf("csv", "tsv")

  private val TABLE_FILES_EXTENSIONS = BINARY_TABLE_FILES + TEXT_TABLE_FILES

  const val TABLE_EXTENSION = "column.csv"

  const val DEFAULT_EXTENSION = "data.csv"

  const val DEFAULT_EDITOR_WEIGHT = 4.0

  fun isTextTableExtension(ext: String) = TEXT_TABLE_FILES.contains(ext) || TEXT_TABLE_FILES.contains(ext.removeSuffix(
    DOWNLOADED_SUFFIX))

  fun isBinaryTableExtension(ext: String) = BINARY_TABLE_FILES.contains(ext) || BINARY_TABLE_FILES.contains(ext.removeSuffix(DOWNLOADED_SUFFIX))

  fun isDownloadedExtension(ext: String) = ext.endsWith(DOWNLOADED_SUFFIX)
                                           && TABLE_FILES_EXTENSIONS.contains(ext.removeSuffix(DOWNLOADED_SUFFIX))

  /**
   * For example, "a.parquet" becomes "a.parquet(downloaded)", whose extension then reads
   * "parquet(downloaded)"; "a.json" is returned unchanged.
   */
  fun makeDownloadedName(oldName: String): String =
    if (TABLE_FILES_EXTENSIONS.contains(FileUtilRt.getExtension(oldName)))
      oldName + DOWNLOADED_SUFFIX
    else
      oldName

  fun makeDownloadedName(downloader: ContentDownloader, fileInfo: FileInfo): String {
    val validName = getDownloadName(fileInfo, downloader)
    return makeDownloadedName(validName)
  }

  private fun getDownloadName(fileInfo: FileInfo, downloader: ContentDownloader): String {
    val extension = FileUtilRt.getExtension(fileInfo.name)
    val contentExtension = downloader.contentExtension(fileInfo)
    val sanitizeFileName = FileUtil.sanitizeFileName(FileUtil.getNameWithoutExtension(fileInfo.name))
    // The downloader's content extension replaces the name's own extension only when it is
    // non-empty and differs from it; the base name is sanitized either way.
    return if (extension != contentExtension && contentExtension.isNotEmpty()) {
      "$sanitizeFileName.$contentExtension"
    }
    else {
      "$sanitizeFileName.$extension"
    }
  }

  fun isStructuredFile(name: String): Boolean {
    val extension = FileUtilRt.getExtension(name)
    return TABLE_FILES_EXTENSIONS.contains(extension) || isDownloadedExtension(extension)
  }

  /**
   * True only when some registered downloader that is MagicAware recognises the leading bytes; a
   * null bom gives false.
   */
  fun isStructuredFileBom(bom: ByteArray?, project: Project): Boolean = (bom != null
                                                                         && ContentDownloader.getAll(project).filterIsInstance<MagicAware>()
                                                                           .any { it.checkMagic(bom) })

  fun createTempMidFileName(fileInfo: FileInfo, pageNum: Long): String {
    val name = fileInfo.name
    val base = FileUtil.sanitizeFileName(String(DigestUtils.md5(fileInfo.externalPath)) + name)
    // Structured files get a per-page name such as base_3.data.csv, while other files keep their
    // own extension and get no page number.
    return if (isStructuredFile(name))
      "${base}_$pageNum.$DEFAULT_EXTENSION"
    else
      "$base.${FileUtilRt.getExtension(name)}"
  }
}
