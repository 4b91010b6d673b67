/*
 * Returns the last component of a tree path when it is a driver file node, otherwise null.
 */
package com.jetbrains.bigdatatools.common.rfs.viewer.utils

import com.jetbrains.bigdatatools.common.rfs.tree.node.DriverFileRfsTreeNode

import javax.swing.tree.TreePath

object DriverRfsTreeUtil {
  fun getLastDriverNode(path: TreePath): DriverFileRfsTreeNode? = path.lastPathComponent as? DriverFileRfsTreeNode
}
