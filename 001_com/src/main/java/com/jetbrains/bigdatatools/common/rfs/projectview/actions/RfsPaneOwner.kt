/*
 * Gives actions one view of a pane showing file trees: its tree, its selection and node lookup,
 * plus selection helpers derived from selectionPaths. Actions find the pane through DATA_KEY in
 * their data context.
 */
package com.jetbrains.bigdatatools.common.rfs.projectview.actions

import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.tree.node.DriverFileRfsTreeNode
import com.jetbrains.bigdatatools.common.rfs.viewer.utils.DriverRfsTreeUtil
import com.jetbrains.bigdatatools.rfs.tree.node.RfsTreeNode
import javax.swing.JComponent
import javax.swing.JTree
import javax.swing.tree.TreePath

/**
 * A view showing file-system trees (the tool window pane or a folder viewer), as the actions see it.
 */
interface RfsPaneOwner : Disposable {
  val project: Project
  val jTree: JTree
  val selectionPaths: Array<TreePath>
  val component: JComponent

  fun getNodeForPath(path: RfsPath, driver: Driver): DriverFileRfsTreeNode?

  val selectedDriverNodes: List<DriverFileRfsTreeNode>
    get() = selectionPaths.mapNotNull { DriverRfsTreeUtil.getLastDriverNode(it) }

  val selectedDriverNode: DriverFileRfsTreeNode?
    get() = selectedDriverNodes.firstOrNull()

  val selectedRfsNode: RfsTreeNode?
    get() = selectionPaths.firstOrNull()?.lastPathComponent as? RfsTreeNode

  companion object {
    val DATA_KEY: DataKey<RfsPaneOwner> = DataKey.create("BigDataTools.RfsPaneOwner")
  }
}
