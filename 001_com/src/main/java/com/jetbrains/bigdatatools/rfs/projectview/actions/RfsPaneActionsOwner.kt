/*
 * Contract that a remote file system pane exposes to its actions. It covers the Swing tree and its
 * compound model, the current selection in several forms, and lookup of tree nodes by driver path.
 * It also covers notifications when paths are added or removed, and asynchronous resolution of a
 * driver path to a tree path. Extending Disposable ties each implementation to the platform
 * disposal tree.
 */
package com.jetbrains.bigdatatools.rfs.projectview.actions

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.rfs.tree.CompoundRfsTreeModel
import com.jetbrains.bigdatatools.common.rfs.tree.node.DriverFileRfsTreeNode
import com.jetbrains.bigdatatools.rfs.tree.node.RfsTreeNode
import javax.swing.JComponent
import javax.swing.JTree
import javax.swing.tree.TreePath
import org.jetbrains.concurrency.Promise

interface RfsPaneActionsOwner : Disposable {
  val project: Project
  val jTree: JTree
  val treeModel: CompoundRfsTreeModel
  val selectedDriverNodes: List<DriverFileRfsTreeNode>
  val selectedDriverNode: DriverFileRfsTreeNode?
  val selectedRfsNode: RfsTreeNode?
  val selectionPaths: Array<TreePath>
  /**
   * The result is nullable, so callers must handle a path with no matching node.
   */
  fun getNodeForPath(path: RfsPath, driver: Driver): DriverFileRfsTreeNode?
  val component: JComponent
  fun onPathsAdded(driver: Driver, added: List<RfsPath>)
  fun onPathsRemoved(driver: Driver, removed: List<RfsPath>)
  /**
   * The result is both nullable and asynchronous, so callers must handle a null return as well as
   * a promise that is still pending or rejected.
   */
  fun resolveTreePathAsync(driverId: String, rfsPath: RfsPath, allowLoading: Boolean): Promise<TreePath>?
}
