/*
 * Adds a storage class column after the base table columns and supplies the Tencent COS details
 * view for a tree node. The column shows the object's storage class or, failing that, the
 * bucket's, and sorts by that same string.
 */
package org.com.jetbrains.bigdatatools.tencent.cos.driver.metainfo

import com.intellij.openapi.Disposable
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.metainfo.DriverFileMetaInfoProviderBase
import com.jetbrains.bigdatatools.common.rfs.editorviewer.RfsTableColumn
import com.jetbrains.bigdatatools.common.rfs.tree.node.DriverFileRfsTreeNode
import org.com.jetbrains.bigdatatools.tencent.cos.driver.TencentCosDriver
import org.com.jetbrains.bigdatatools.tencent.cos.driver.TencentCosFileInfo
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

open class TencentCosFileMetaInfoProvider(driver: TencentCosDriver) : DriverFileMetaInfoProviderBase(driver) {
  companion object{
    private const val STORAGE_CLASS = "STORAGE_CLASS: String"
  }

  override fun getAllTableColumns(): List<RfsTableColumn<*>> {
    val superTableColumns = super.getAllTableColumns()

    val storageClassName = HdfsMessagesBundle.message("s3.column.name.storage.class")

    val storageClass = object : RfsTableColumn<String>(storageClassName, STORAGE_CLASS) {
      override fun valueForFileInfo(fileInfo: FileInfo): String {
        // Every row in this column must carry a TencentCosFileInfo; the cast also lets the next
        // line read its fields.
        fileInfo as TencentCosFileInfo
        // Object info wins over bucket info: a bucket row with no objectInfo shows the bucket's
        // class, and a row with neither shows an empty string.
        return fileInfo.objectInfo?.storageClass ?: fileInfo.bucketInfo?.storageClass ?: ""
      }

      // Sorting uses the exact cell text, so the bucket fallback and empty values take part in
      // ordering too.
      override fun getColumnComparable(): Array<(FileInfo) -> Comparable<*>> = arrayOf({ valueForFileInfo(it) })
    }

    return superTableColumns + listOf(storageClass)
  }

  override fun getFileDetails(rfsTreeNode: DriverFileRfsTreeNode, curWindowDisposable: Disposable): TencentCosFileDetails =
    TencentCosFileDetails(rfsTreeNode, curWindowDisposable)
}
