/*
 * Adds a cluster's name, state and state reason as rows to the base details panel.
 */
package org.com.jetbrains.bigdatatools.aws.emr.rfs

import com.intellij.openapi.Disposable
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.metainfo.components.SelectableLabel
import com.jetbrains.bigdatatools.common.rfs.driver.metainfo.details.FileInfoDetailsBase
import com.jetbrains.bigdatatools.common.rfs.tree.node.DriverFileRfsTreeNode
import com.jetbrains.bigdatatools.common.ui.MigPanel
import org.com.jetbrains.bigdatatools.aws.emr.util.EmrMessagesBundle

/**
 * The info panel of a cluster node: its name, state and the reason of the state.
 */
class EmrFileDetails(rfsTreeNode: DriverFileRfsTreeNode, parentDisposable: Disposable) : FileInfoDetailsBase(rfsTreeNode, parentDisposable) {
  override fun MigPanel.showAdditionalComponents(fileInfo: FileInfo) {
    // For any FileInfo that is not an EmrFileInfo, it returns before adding rows, leaving only the
    // base panel's rows.
    val cluster = (fileInfo as? EmrFileInfo)?.clusterInfo ?: return
    row(EmrMessagesBundle.message("cluster.info.name"), SelectableLabel(cluster.name))
    // The state enum's toString text.
    row(EmrMessagesBundle.message("cluster.info.state"), SelectableLabel(cluster.state.toString()))
    // An empty reason shows as an empty label.
    row(EmrMessagesBundle.message("cluster.info.reason"), SelectableLabel(cluster.stateReason))
  }
}
