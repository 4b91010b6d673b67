/*
 * Builds the detail sections for a Tencent COS tree node: a main panel, then optional sections for
 * custom headers, tags, versions and cross-bucket replication status, with any section that comes
 * back null left out. The custom headers section wraps one controller, and its component and its
 * modified, apply and revert hooks all go to that same controller instance.
 */
package org.com.jetbrains.bigdatatools.tencent.cos.driver.metainfo

import com.intellij.openapi.Disposable
import com.jetbrains.bigdatatools.common.filestorages.storage.meta.panel.StorageFileDetails
import com.jetbrains.bigdatatools.common.rfs.driver.metainfo.details.FileInfoBlock
import com.jetbrains.bigdatatools.common.rfs.tree.node.DriverFileRfsTreeNode
import org.com.jetbrains.bigdatatools.tencent.cos.driver.TencentCosFileInfo
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

class TencentCosFileDetails(rfsTreeNode: DriverFileRfsTreeNode, parentDisposable: Disposable) : StorageFileDetails(rfsTreeNode, parentDisposable) {
  override fun getBlocks(): List<FileInfoBlock> {
    // The main section has an empty title, and a node whose info is not TencentCosFileInfo passes
    // null to createMainPanel instead of failing the cast.
    return listOfNotNull(FileInfoBlock("", createMainPanel(rfsTreeNode.fileInfo as? TencentCosFileInfo)),
                         objectCustomHeadersBlock(),
                         tagsBlock(),
                         versionsBlock(),
                         crossBucketReplicationStatus())
  }

  private fun objectCustomHeadersBlock(): FileInfoBlock? {
    // Only objects get a headers section; directories and nodes with other info types return null,
    // which listOfNotNull drops.
    if (rfsTreeNode.rfsPath.isDirectory) return null
    val info = rfsTreeNode.fileInfo as? TencentCosFileInfo ?: return null
    val headersComponentController = HeadersComponentController(info, this)
    // The lambdas capture the controller, so edits made in its component are what isModified,
    // apply and revert act on.
    return FileInfoBlock(HdfsMessagesBundle.message("metainfo.section.custom.headers"), headersComponentController.component,
                         { headersComponentController.isModified() },
                         { headersComponentController.apply() },
                         { headersComponentController.revert() })
  }

}
