/*
 * Adds two columns to the base driver's file table for cloud-storage objects: the storage class
 * and the cached tags rendered as JSON. It also supplies a plain details panel. Both columns cast
 * their FileInfo to GcsFileInfo, so any other FileInfo type reaching them fails the cast.
 */
package org.com.jetbrains.bigdatatools.gcs.metainfo

import com.intellij.openapi.Disposable
import com.jetbrains.bigdatatools.common.filestorages.storage.meta.panel.StorageFileDetails
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.metainfo.DriverFileMetaInfoProviderBase
import com.jetbrains.bigdatatools.common.rfs.editorviewer.RfsTableColumn
import com.jetbrains.bigdatatools.common.rfs.tree.node.DriverFileRfsTreeNode
import com.jetbrains.bigdatatools.common.util.BdtJson
import org.com.jetbrains.bigdatatools.gcs.GcsDriver
import org.com.jetbrains.bigdatatools.gcs.GcsFileInfo
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

class GcsFileMetaInfoProvider(driver: GcsDriver) : DriverFileMetaInfoProviderBase(driver) {
  companion object {
    /**
     * These are the identifiers passed as each column's second constructor argument; the visible
     * headers come from the message bundle instead.
     */
    private const val STORAGE_CLASS = "STORAGE_CLASS: String"
    private const val METADATA = "METADATA: String"
  }

  override fun getAllTableColumns(): List<RfsTableColumn<*>> {
    val allTableColumns = super.getAllTableColumns()
    val storageClassName = HdfsMessagesBundle.message("s3.column.name.storage.class")
    val metadataName = HdfsMessagesBundle.message("s3.column.name.metadata")
    return allTableColumns + listOf(
      object : RfsTableColumn<String>(storageClassName, STORAGE_CLASS, 13) {
        // Missing object info or a missing storage class gives an empty string, so display and
        // sorting never see null.
        override fun valueForFileInfo(fileInfo: FileInfo) = (fileInfo as GcsFileInfo).objectInfo?.storageClass ?: ""
        override fun getColumnComparable(): Array<(FileInfo) -> Comparable<*>> = arrayOf({ valueForFileInfo(it) })
      },
      object : RfsTableColumn<String>(metadataName, METADATA, 13) {
        // Tags are serialized with BdtJson only when present, and the column sorts by that JSON
        // text; with no tags the value is an empty string.
        override fun valueForFileInfo(fileInfo: FileInfo) = (fileInfo as GcsFileInfo).objectInfo?.cachedTags?.let {
          BdtJson.toJson(it)
        } ?: ""

        override fun getColumnComparable(): Array<(FileInfo) -> Comparable<*>> = arrayOf({ valueForFileInfo(it) })
      }
    )
  }

  /**
   * Returns the generic StorageFileDetails panel with nothing specific to these objects.
   */
  override fun getFileDetails(rfsTreeNode: DriverFileRfsTreeNode, curWindowDisposable: Disposable): StorageFileDetails {
    return StorageFileDetails(rfsTreeNode, curWindowDisposable)
  }
}
