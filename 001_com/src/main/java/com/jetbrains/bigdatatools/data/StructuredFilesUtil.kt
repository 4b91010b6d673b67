/*
 * Classifies file names by table-format extension and builds names for temporary per-page files.
 * It also covers downloaded copies, which carry a marker suffix after the extension. A downloaded
 * name is the original plus the suffix, so its extension becomes, for example, csv(downloaded),
 * which the checks accept after stripping the suffix.
 */
package com.jetbrains.bigdatatools.data

import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.io.FileUtilRt
import com.jetbrains.bigdatatools.rfs.driver.FileInfo
import org.apache.commons.codec.digest.DigestUtils

object StructuredFilesUtil {
  private const val DOWNLOADED_SUFFIX = "(downloaded)"

  private val BINARY_TABLE_FILES = setOf("parquet", "orc", "avro")

  private val TEXT_TABLE_FILES = setOf("csv", "tsv")

  private val TABLE_FILES_EXTENSIONS = BINARY_TABLE_FILES + TEXT_TABLE_FILES

  const val TABLE_EXTENSION: String = "column.csv"

  const val DEFAULT_EXTENSION: String = "data.csv"

  const val DEFAULT_EDITOR_WEIGHT = 4.0

  fun isTextTableExtension(ext: String): Boolean {
    return TEXT_TABLE_FILES.contains(ext) || TEXT_TABLE_FILES.contains(ext.removeSuffix(DOWNLOADED_SUFFIX))
  }

  fun isBinaryTableExtension(ext: String): Boolean {
    return BINARY_TABLE_FILES.contains(ext) || BINARY_TABLE_FILES.contains(ext.removeSuffix(DOWNLOADED_SUFFIX))
  }

  fun isDownloadedExtension(ext: String): Boolean {
    return ext.endsWith(DOWNLOADED_SUFFIX) && TABLE_FILES_EXTENSIONS.contains(ext.removeSuffix(DOWNLOADED_SUFFIX))
  }

  /**
   * Names whose extension is not a table format are returned unchanged: a.txt stays a.txt, while
   * a.csv becomes a.csv(downloaded).
   */
  fun makeDownloadedName(oldName: String): String {
    return if (TABLE_FILES_EXTENSIONS.contains(FileUtilRt.getExtension(oldName))) {
      "$oldName$DOWNLOADED_SUFFIX"
    }
    else {
      oldName
    }
  }

  fun isStructuredFile(name: String): Boolean {
    val extension = FileUtilRt.getExtension(name)
    return TABLE_FILES_EXTENSIONS.contains(extension) || isDownloadedExtension(extension)
  }

  fun createTempMidFileName(fileInfo: FileInfo, pageNum: Long): String {
    val name = fileInfo.name

    // The MD5 of the external path keeps names of equally named files from different locations apart
    val base = FileUtil.sanitizeFileName(String(DigestUtils.md5(fileInfo.externalPath)) + name)

    // Table files get one temp name per page: for example, a parquet file at page 3 gives
    // base_3.data.csv. Other files keep their own extension and ignore the page number.
    if (isStructuredFile(name)) {
      return base + "_" + pageNum + ".$DEFAULT_EXTENSION"
    }
    return "$base.${FileUtilRt.getExtension(name)}"
  }
}
