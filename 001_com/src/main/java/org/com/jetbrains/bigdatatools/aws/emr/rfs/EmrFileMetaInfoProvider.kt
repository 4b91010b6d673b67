/*
 * Supplies EMR-specific metadata for remote file browsing: each tree node's details come from a
 * new EmrFileDetails built from that node and the current window's disposable.
 */
package org.com.jetbrains.bigdatatools.aws.emr.rfs

import com.intellij.openapi.Disposable
import com.jetbrains.bigdatatools.common.rfs.driver.metainfo.DriverFileMetaInfoProviderBase
import com.jetbrains.bigdatatools.common.rfs.editorviewer.RfsTableColumn
import com.jetbrains.bigdatatools.common.rfs.tree.node.DriverFileRfsTreeNode

class EmrFileMetaInfoProvider(driver: EmrDriver) : DriverFileMetaInfoProviderBase(driver) {
  override fun getFileDetails(rfsTreeNode: DriverFileRfsTreeNode, curWindowDisposable: Disposable) =
    EmrFileDetails(rfsTreeNode, curWindowDisposable)

  /**
   * An empty list means this provider adds no table columns of its own.
   */
  override fun getAllTableColumns(): List<RfsTableColumn<*>> = listOf()
}
