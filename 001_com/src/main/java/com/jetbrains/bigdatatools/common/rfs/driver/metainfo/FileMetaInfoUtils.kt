/*
 * Turns FileInfo fields into the text shown in viewer columns and detail rows. A value that is
 * unknown comes out as an empty string, which rowIfNotBlank then skips.
 */
package com.jetbrains.bigdatatools.common.rfs.driver.metainfo

import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.ui.MigPanel
import com.jetbrains.bigdatatools.common.rfs.driver.metainfo.components.SelectableLabel
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.common.util.SizeUtils
import com.jetbrains.bigdatatools.common.util.TimeUtils
import org.jetbrains.annotations.Nls

object FileMetaInfoUtils {
  /**
   * Returns an empty string for anything that is not a file and for a negative length, such as the
   * -1 of LocalFileInfo.
   */
  fun getFileSize(fileInfo: FileInfo): String = if (fileInfo.isFile && fileInfo.length >= 0) SizeUtils.toString(fileInfo.length) else ""

  /**
   * A time of zero or less counts as unknown and gives an empty string.
   */
  fun getFileModificationTime(fileInfo: FileInfo): String =
    if (fileInfo.modificationTime > 0) TimeUtils.unixTimeToString(fileInfo.modificationTime) else ""

  @Nls
  fun getPathType(path: RfsPath): String = when {
    path.isRoot -> MessagesBundle.message("column.name.type.root")
    path.isDirectory -> MessagesBundle.message("column.name.type.directory")
    else -> MessagesBundle.message("column.name.type.file")
  }
}

/**
 * Adds a row only when [value] has text.
 */
fun MigPanel.rowIfNotBlank(@Nls title: String, value: String?) {
  if (value.isNullOrBlank()) return
  row(title, SelectableLabel(value))
}
