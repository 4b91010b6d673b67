/*
 * Builds Swing tree events by comparing a parent's old and new child nodes by rfsPath. Inserted
 * and removed events list paths found in only one list, while changed events list shared paths
 * whose nodes differ. Each builder returns null when nothing qualifies.
 */
package com.jetbrains.bigdatatools.rfs.tree

import com.jetbrains.bigdatatools.common.rfs.tree.node.DriverFileRfsTreeNode
import javax.swing.event.TreeModelEvent
import javax.swing.tree.TreePath

object DriverRfsTreeUtil {
  fun makeTreeNodeInsertedEvent(treePath: TreePath, oldChildren: List<DriverFileRfsTreeNode>, newChildren: List<DriverFileRfsTreeNode>): TreeModelEvent? {
    val newPaths = newChildren.map { it.rfsPath }
    val oldPaths = oldChildren.map { it.rfsPath }
    // Kotlin's list minus drops every element found in oldPaths, so new [a,b,c] against old [a]
    // gives [b,c] and indexes [1,2].
    val addedPaths = newPaths - oldPaths
    if (addedPaths.isEmpty())
      return null

    val indexes = addedPaths.map { newPaths.indexOf(it) }
    val nodes = indexes.map { newChildren[it] }
    return TreeModelEvent(this, treePath, indexes.toIntArray(), nodes.toTypedArray())
  }

  fun makeTreeNodeRemovedEvent(treePath: TreePath, oldChildren: List<DriverFileRfsTreeNode>, newChildren: List<DriverFileRfsTreeNode>): TreeModelEvent? {
    // Swapping the lists reports paths found only in the old list, with indexes into oldChildren,
    // as a removal event needs.
    return makeTreeNodeInsertedEvent(treePath, newChildren, oldChildren)
  }

  fun makeTreeNodesChangedEvent(treePath: TreePath, oldChildren: List<DriverFileRfsTreeNode>, newChildren: List<DriverFileRfsTreeNode>): TreeModelEvent? {
    val newPaths = newChildren.map { it.rfsPath }
    val oldPaths = oldChildren.map { it.rfsPath }
    val intersect = newPaths.intersect(oldPaths)
    // Paths present in both lists whose nodes are not equal are treated as changed
    val changedPaths = newChildren.intersect(oldChildren).map { it.rfsPath }
    val changesOfChangedNodes = intersect - changedPaths
    if (changesOfChangedNodes.isEmpty())
      return null
    val changedNodes = newChildren.filter { changesOfChangedNodes.contains(it.rfsPath) }
    val indexes = changedNodes.map { newChildren.indexOf(it) }
    return TreeModelEvent(this, treePath, indexes.toIntArray(), changedNodes.toTypedArray())
  }

  /**
   * Returns null when the path ends in some other node type.
   */
  fun getLastDriverNode(path: TreePath): DriverFileRfsTreeNode? = path.lastPathComponent as? DriverFileRfsTreeNode
}
