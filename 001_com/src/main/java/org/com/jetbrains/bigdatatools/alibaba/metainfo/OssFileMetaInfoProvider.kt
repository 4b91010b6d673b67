/*
 * Extends the driver's generic metadata provider for OSS with a storage class column and an
 * OSS-specific details panel. The column is appended after every column the base class returns.
 * Its value and its sort key are the same string: the object's storage class, or else the
 * bucket's.
 */
package org.com.jetbrains.bigdatatools.alibaba.metainfo

import com.intellij.openapi.Disposable
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.metainfo.DriverFileMetaInfoProviderBase
import com.jetbrains.bigdatatools.common.rfs.editorviewer.RfsTableColumn
import com.jetbrains.bigdatatools.common.rfs.tree.node.DriverFileRfsTreeNode
import org.com.jetbrains.bigdatatools.alibaba.AlibabaOssDriver
import org.com.jetbrains.bigdatatools.alibaba.AlibabaOssFileInfo
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

open class OssFileMetaInfoProvider(driver: AlibabaOssDriver)
  : DriverFileMetaInfoProviderBase(driver) {

  override fun getAllTableColumns(): List<RfsTableColumn<*>> = super.getAllTableColumns() + listOf(
    object : RfsTableColumn<String>(HdfsMessagesBundle.message("s3.column.name.storage.class"), STORAGE_CLASS) {
      override fun valueForFileInfo(fileInfo: FileInfo): String {
        fileInfo as AlibabaOssFileInfo
        // Object info takes priority over bucket info. When an entry has neither, the cell is the
        // empty string rather than null.
        return fileInfo.objectInfo?.storageClass
               ?: fileInfo.bucketInfo?.storageClass?.toString()
        ?: ""
      }

      // Sorting uses the displayed string, so storage classes order lexicographically, and entries
      // with no class (empty string) sort first in ascending order.
      override fun getColumnComparable(): Array<(FileInfo) -> Comparable<*>> = arrayOf({ valueForFileInfo(it) })
    }
  )

  /**
   * The window's disposable becomes the panel's parent disposable, so the panel is disposed
   * together with that window.
   */
  override fun getFileDetails(rfsTreeNode: DriverFileRfsTreeNode, curWindowDisposable: Disposable): AlibabaOssFileDetails {
    return AlibabaOssFileDetails(rfsTreeNode, curWindowDisposable)
  }

  companion object {
    /**
     * Passed as the column's second constructor argument alongside the localized title.
     */
    private const val STORAGE_CLASS = "STORAGE_CLASS: String"
  }
}
