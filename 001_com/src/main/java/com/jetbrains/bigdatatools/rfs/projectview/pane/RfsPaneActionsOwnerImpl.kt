/*
 * Adapts an RfsPane to the two owner interfaces that actions use. Every property reads the pane's
 * tree, model or component on each access, so it reflects the current selection and holds no state
 * of its own. The selection helpers turn selected tree paths into driver nodes. The add and remove
 * callbacks ask the driver to refresh the affected parent folders, and path lookups go through the
 * compound model.
 */
package com.jetbrains.bigdatatools.rfs.projectview.pane

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.projectview.actions.RfsPaneOwner
import com.jetbrains.bigdatatools.common.rfs.tree.node.DriverFileRfsTreeNode
import com.jetbrains.bigdatatools.common.rfs.viewer.utils.DriverRfsTreeUtil
import com.jetbrains.bigdatatools.rfs.projectview.actions.RfsPaneActionsOwner
import com.jetbrains.bigdatatools.rfs.tree.CompoundRfsTreeModel
import com.jetbrains.bigdatatools.rfs.tree.node.RfsTreeNode
import com.jetbrains.bigdatatools.util.BdtAsyncPromise
import javax.swing.JComponent
import javax.swing.JTree
import javax.swing.tree.TreePath
import org.jetbrains.concurrency.Promise

/**
 * The main tool window pane as the actions see it.
 */
class RfsPaneActionsOwnerImpl(private val pane: RfsPane) : RfsPaneActionsOwner, RfsPaneOwner {
  override val project: Project
    get() = pane.project

  override val jTree: JTree
    get() = pane.tree

  override val treeModel: CompoundRfsTreeModel
    get() = pane.treeModel

  /**
   * JTree returns null when nothing is selected; an empty array lets the helpers below return
   * empty lists or null.
   */
  override val selectionPaths: Array<TreePath>
    get() = pane.tree.selectionPaths ?: emptyArray()

  /**
   * Paths without a driver node are dropped, so this list can be shorter than the selection.
   */
  override val selectedDriverNodes: List<DriverFileRfsTreeNode>
    get() = selectionPaths.mapNotNull { DriverRfsTreeUtil.getLastDriverNode(it) }

  override val selectedDriverNode: DriverFileRfsTreeNode?
    get() = selectedDriverNodes.firstOrNull()

  /**
   * Looks only at the last component of the first selected path; it is null when that is not an
   * RfsTreeNode.
   */
  override val selectedRfsNode: RfsTreeNode?
    get() = selectionPaths.firstOrNull()?.lastPathComponent as? RfsTreeNode

  override val component: JComponent
    get() = pane.component

  override fun getNodeForPath(path: RfsPath, driver: Driver): DriverFileRfsTreeNode? =
    treeModel.getTreePath(driver, path)?.let { DriverRfsTreeUtil.getLastDriverNode(it) }

  override fun onPathsAdded(driver: Driver, added: List<RfsPath>) {
    // Refreshes each distinct parent once: adding /a/x and /a/y refreshes /a a single time. Paths
    // without a parent are skipped.
    added.mapNotNull { it.parent }.distinct().forEach { driver.fileInfoManager.refreshFiles(it) }
  }

  override fun onPathsRemoved(driver: Driver, removed: List<RfsPath>) {
    removed.mapNotNull { it.parent }.distinct().forEach { driver.fileInfoManager.refreshFiles(it) }
  }

  /**
   * allowLoading is not used: the result is null when the model has no path for this driver id and
   * rfsPath, and otherwise a promise that is already resolved.
   */
  override fun resolveTreePathAsync(driverId: String, rfsPath: RfsPath, allowLoading: Boolean): Promise<TreePath>? {
    val treePath = treeModel.getTreePath(driverId, rfsPath) ?: return null
    return BdtAsyncPromise<TreePath>().also { it.setResult(treePath) }
  }

  override fun dispose() {}
}
