/*
 * Adds two S3 columns to the remote file table: storage class and entity tag, each read from the
 * object info of an S3 file entry. The base provider's columns come first and these two follow.
 * Each column sorts by the same string it displays. File details use the generic storage details
 * panel.
 */
package org.com.jetbrains.bigdatatools.aws.s3.metainfo

import com.intellij.openapi.Disposable
import com.jetbrains.bigdatatools.common.filestorages.storage.meta.panel.StorageFileDetails
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.metainfo.DriverFileMetaInfoProviderBase
import com.jetbrains.bigdatatools.common.rfs.editorviewer.RfsTableColumn
import com.jetbrains.bigdatatools.common.rfs.tree.node.DriverFileRfsTreeNode
import org.com.jetbrains.bigdatatools.aws.s3.S3DriverCompatible
import org.com.jetbrains.bigdatatools.aws.s3.S3FileInfo
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

class S3FileMetaInfoProvider(driver: S3DriverCompatible) : DriverFileMetaInfoProviderBase(driver) {
  override fun getAllTableColumns(): List<RfsTableColumn<*>> {
    val allTableColumns = super.getAllTableColumns()
    val storageClassName = HdfsMessagesBundle.message("s3.column.name.storage.class")
    val etagName = HdfsMessagesBundle.message("s3.column.name.etag")


    // The base columns keep their order and the two S3 columns are appended after them.
    return allTableColumns + listOf(
      object : RfsTableColumn<String>(storageClassName, STORAGE_CLASS) {
        // Any FileInfo that is not an S3FileInfo throws ClassCastException here. Entries without
        // object info show an empty string, so they sort before any named storage class.
        override fun valueForFileInfo(fileInfo: FileInfo): String = (fileInfo as S3FileInfo).objectInfo?.storageClass
                                                                    ?: ""

        // Sorting compares the displayed string, so the order is lexicographic.
        override fun getColumnComparable(): Array<((FileInfo) -> Comparable<*>)> = arrayOf({ valueForFileInfo(it) })

      },
      object : RfsTableColumn<String>(etagName, E_TAG, columns = 32) {
        // An object with no object info or no eTag yields "" rather than null, which keeps the
        // comparator free of nulls.
        override fun valueForFileInfo(fileInfo: FileInfo): String = (fileInfo as S3FileInfo).objectInfo?.eTag ?: ""

        override fun getColumnComparable(): Array<((FileInfo) -> Comparable<*>)> = arrayOf({ valueForFileInfo(it) })

      }
    )
  }

  override fun getFileDetails(rfsTreeNode: DriverFileRfsTreeNode,
                              curWindowDisposable: Disposable): StorageFileDetails {
    return StorageFileDetails(rfsTreeNode, curWindowDisposable)
  }

  companion object {
    /**
     * These column identifiers are kept separate from the localized header names passed alongside
     * them.
     */
    private const val STORAGE_CLASS = "STORAGE_CLASS"
    private const val E_TAG = "ETAG"
  }
}
