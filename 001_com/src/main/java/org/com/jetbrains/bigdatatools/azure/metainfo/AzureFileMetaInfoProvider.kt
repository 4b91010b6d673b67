/*
 * Supplies Azure-specific metadata for the remote file browser. It adds one extra table column,
 * holding the object's storage class, to the base provider's columns. It also returns
 * AzureFileDetails as the details panel for a tree node.
 */
package org.com.jetbrains.bigdatatools.azure.metainfo

import com.intellij.openapi.Disposable
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.metainfo.DriverFileMetaInfoProviderBase
import com.jetbrains.bigdatatools.common.rfs.editorviewer.RfsTableColumn
import com.jetbrains.bigdatatools.common.rfs.tree.node.DriverFileRfsTreeNode
import org.com.jetbrains.bigdatatools.azure.AzureDriver
import org.com.jetbrains.bigdatatools.azure.AzureFileInfo
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

class AzureFileMetaInfoProvider(driver: AzureDriver) : DriverFileMetaInfoProviderBase(driver) {
  override fun getAllTableColumns(): List<RfsTableColumn<*>> {
    // The new column goes after every column from the base provider, keyed by ACCESS_TIER.
    return super.getAllTableColumns() + object : RfsTableColumn<String>(HdfsMessagesBundle.message("azure.column.name.access.tier"),
                                                                      ACCESS_TIER) {
      override fun valueForFileInfo(fileInfo: FileInfo): String {
        fileInfo as AzureFileInfo
        // Yields an empty string when objectInfo or its storageClass is null, so the cell is blank
        // rather than null.
        return fileInfo.objectInfo?.storageClass ?: return ""
      }

      // Sorting uses the same string shown in the cell, so blank values sort together.
      override fun getColumnComparable(): Array<(FileInfo) -> Comparable<*>> = arrayOf({ valueForFileInfo(it) })
    }
  }

  override fun getFileDetails(rfsTreeNode: DriverFileRfsTreeNode, curWindowDisposable: Disposable): AzureFileDetails {
    return AzureFileDetails(rfsTreeNode, curWindowDisposable)
  }

  companion object {
    private const val ACCESS_TIER = "access tier"
  }
}
