/*
 * Exposes an RfsTreeTableViewer through the RfsPaneOwner interface so pane actions can work on the
 * tree table. Project, tree, component and selection are read from the viewer, and node lookup
 * goes through the viewer's RfsTreeTableModel.
 */
package com.jetbrains.bigdatatools.common.rfs.editorviewer

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.projectview.actions.RfsPaneOwner
import com.jetbrains.bigdatatools.common.rfs.tree.node.DriverFileRfsTreeNode
import com.jetbrains.bigdatatools.common.rfs.viewer.utils.DriverRfsTreeUtil
import javax.swing.JComponent
import javax.swing.JTree
import javax.swing.tree.TreePath

class RfsTreeTablePaneOwner(val viewer: RfsTreeTableViewer) : RfsPaneOwner {
  override val project: Project = viewer.project

  override val jTree: JTree = viewer.treeTable.tree

  /**
   * Never null: when the tree has no selection, an empty array is returned.
   */
  override val selectionPaths: Array<TreePath>
    get() = viewer.tree.selectionPaths ?: emptyArray()

  /**
   * Null when the driver does not match the model's driver, or when no tree path is cached for the
   * path.
   */
  override fun getNodeForPath(path: RfsPath, driver: Driver): DriverFileRfsTreeNode? {
    val treePath = treeModel.getCachedDriverTreePath(driver, path)
    return treePath?.let { DriverRfsTreeUtil.getLastDriverNode(it) }
  }

  override val component: JComponent
    get() = viewer.component

  val treeModel: RfsTreeTableModel = viewer.treeModel

  override fun dispose() {
  }
}
