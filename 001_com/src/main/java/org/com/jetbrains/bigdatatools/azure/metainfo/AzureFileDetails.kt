/*
 * Adds Azure container and blob rows to the storage file details panel. showAdditionalComponents
 * casts the file info to AzureFileInfo, then adds container properties followed by blob
 * properties, so container rows always come before blob rows. Each group is skipped entirely when
 * its properties object is absent, so a blob-only entry shows no container rows and the reverse.
 */
package org.com.jetbrains.bigdatatools.azure.metainfo

import com.intellij.openapi.Disposable
import com.jetbrains.bigdatatools.azure.util.AzureMessagesBundle
import com.jetbrains.bigdatatools.common.filestorages.storage.meta.panel.StorageFileDetails
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.metainfo.rowIfNotBlank
import com.jetbrains.bigdatatools.common.rfs.driver.metainfo.components.SelectableLabel
import com.jetbrains.bigdatatools.common.rfs.tree.node.DriverFileRfsTreeNode
import com.jetbrains.bigdatatools.common.ui.MigPanel
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.common.util.TimeUtils
import org.com.jetbrains.bigdatatools.azure.AzureFileInfo
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

class AzureFileDetails(rfsTreeNode: DriverFileRfsTreeNode,
                       parentDisposable: Disposable) : StorageFileDetails(rfsTreeNode, parentDisposable) {

  /**
   * The cast throws ClassCastException for any FileInfo that is not an AzureFileInfo, so this
   * panel must only be built for Azure tree nodes.
   */
  override fun MigPanel.showAdditionalComponents(fileInfo: FileInfo) {
    fileInfo as AzureFileInfo

    addContainersProperties(this, fileInfo)
    addBlobProperties(this, fileInfo)
  }

  private fun addContainersProperties(panel: MigPanel, fileInfo: AzureFileInfo) {
    // Returns without adding rows when either the container or its properties are null; everything
    // below can then read the properties without null checks.
    val containerProperties = fileInfo.container?.properties ?: return

    panel.rowIfNotBlank(AzureMessagesBundle.message("file.info.label.version"), fileInfo.container.version)
    // Strips one double quote from each end of the ETag, so a value written as "abc" with quotes
    // is shown as abc.
    panel.rowIfNotBlank(MessagesBundle.message("metainfo.info.label.etag"), containerProperties.eTag.removePrefix("\"").removeSuffix("\""))
    panel.rowIfNotBlank(AzureMessagesBundle.message("file.info.defaultEncryptionScope"), containerProperties.defaultEncryptionScope)
    // A null publicAccess is shown as the localized "none" text instead of being passed on as
    // null.
    panel.rowIfNotBlank(AzureMessagesBundle.message("file.info.publicAccess"), containerProperties.publicAccess?.toString()
                                                                               ?: AzureMessagesBundle.message("file.info.public.access.none"))
    panel.rowIfNotBlank(AzureMessagesBundle.message("file.info.isHasLegalHold"), containerProperties.isHasLegalHold?.toString())
    panel.rowIfNotBlank(AzureMessagesBundle.message("file.info.isHasImmutabilityPolicy"), containerProperties.isHasImmutabilityPolicy?.toString())
  }

  private fun addBlobProperties(panel: MigPanel, fileInfo: AzureFileInfo) {
    val blobProperties = fileInfo.blob?.properties ?: return

    panel.rowIfNotBlank(HdfsMessagesBundle.message("file.info.access.tier"), blobProperties.accessTier?.toString())
    blobProperties.accessTierChangeTime?.let {
      // Converts the change time from seconds to milliseconds before formatting, so any sub-second
      // part is dropped; 1700000000 seconds becomes 1700000000000.
      panel.row(HdfsMessagesBundle.message("file.info.access.tier.modified"), SelectableLabel(TimeUtils.unixTimeToString(it.toEpochSecond() * 1000)))
    }
    panel.rowIfNotBlank(HdfsMessagesBundle.message("file.info.access.blob.type"), blobProperties.blobType?.toString())
    panel.rowIfNotBlank(HdfsMessagesBundle.message("file.info.access.content.type"), blobProperties.contentType)
  }
}
