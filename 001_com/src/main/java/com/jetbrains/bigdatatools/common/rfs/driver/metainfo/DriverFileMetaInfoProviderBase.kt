/*
 * Gives every driver three metadata columns: size, modification time and path type. Each column
 * turns a FileInfo into display text through FileMetaInfoUtils and provides separate sort keys.
 * Only size and modification time are shown by default, and the details panel is the plain
 * FileInfoDetailsBase. Drivers with more metadata can subclass this and add to the lists.
 */
package com.jetbrains.bigdatatools.common.rfs.driver.metainfo

import com.intellij.openapi.Disposable
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.metainfo.details.FileInfoDetailsBase
import com.jetbrains.bigdatatools.common.rfs.editorviewer.RfsTableColumn
import com.jetbrains.bigdatatools.common.rfs.tree.node.DriverFileRfsTreeNode
import com.jetbrains.bigdatatools.common.util.MessagesBundle

open class DriverFileMetaInfoProviderBase(val driver: Driver) : DriverFileMetaInfoProvider {
  companion object {
    /**
     * These ids are shared by the column definitions and getDefaultTableColumns, so a renamed id
     * must change in both places.
     */
    const val SIZE = "SIZE"
    const val MODIFIED = "MODIFIED"
    const val TYPE = "TYPE"
  }

  override fun getAllTableColumns(): List<RfsTableColumn<*>> = listOf(
    object : RfsTableColumn<String>(MessagesBundle.message("column.name.size"), SIZE, 8) {
      override fun valueForFileInfo(fileInfo: FileInfo): String = FileMetaInfoUtils.getFileSize(fileInfo)
      // Sorts by the raw byte count rather than by the displayed text, so 10 KB orders after 900
      // B. The -1 of a directory sorts first.
      override fun getColumnComparable(): Array<(FileInfo) -> Comparable<*>> = arrayOf({ fileInfo: FileInfo -> fileInfo.length })
    },
    object : RfsTableColumn<String>(MessagesBundle.message("column.name.modified"), MODIFIED, 19) {
      override fun valueForFileInfo(fileInfo: FileInfo): String = FileMetaInfoUtils.getFileModificationTime(fileInfo)
      override fun getColumnComparable(): Array<(FileInfo) -> Comparable<*>> = arrayOf({ fileInfo: FileInfo -> fileInfo.modificationTime })
    },
    object : RfsTableColumn<String>(MessagesBundle.message("column.name.type"), TYPE) {
      override fun valueForFileInfo(fileInfo: FileInfo): String = FileMetaInfoUtils.getPathType(fileInfo.path)
      // Sorts by the same localized text that is displayed.
      override fun getColumnComparable(): Array<(FileInfo) -> Comparable<*>> = arrayOf({ fileInfo: FileInfo -> valueForFileInfo(fileInfo) })
    })

  /**
   * TYPE exists but stays hidden until the user picks it.
   */
  override fun getDefaultTableColumns(): List<String> = listOf(SIZE, MODIFIED)

  override fun getFileDetails(rfsTreeNode: DriverFileRfsTreeNode, curWindowDisposable: Disposable): FileInfoDetailsBase =
    FileInfoDetailsBase(rfsTreeNode, curWindowDisposable)
}
