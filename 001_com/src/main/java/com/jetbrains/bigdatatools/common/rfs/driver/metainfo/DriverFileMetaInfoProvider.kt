/*
 * Defines how a driver supplies the metadata columns of the folder viewer table and the details
 * panel for a selected tree node. In DriverFileMetaInfoProviderBase the default ids are column
 * ids, SIZE and MODIFIED.
 */
package com.jetbrains.bigdatatools.common.rfs.driver.metainfo

import com.intellij.openapi.Disposable
import com.jetbrains.bigdatatools.common.rfs.driver.metainfo.details.FileInfoDetailsBase
import com.jetbrains.bigdatatools.common.rfs.editorviewer.RfsTableColumn
import com.jetbrains.bigdatatools.common.rfs.tree.node.DriverFileRfsTreeNode

interface DriverFileMetaInfoProvider {
  fun getAllTableColumns(): List<RfsTableColumn<*>>

  /**
   * Ids of the columns shown before the user picks any.
   */
  fun getDefaultTableColumns(): List<String>

  /**
   * The returned details object lives no longer than curWindowDisposable; the base implementation
   * registers itself under it.
   */
  fun getFileDetails(rfsTreeNode: DriverFileRfsTreeNode, curWindowDisposable: Disposable): FileInfoDetailsBase
}
