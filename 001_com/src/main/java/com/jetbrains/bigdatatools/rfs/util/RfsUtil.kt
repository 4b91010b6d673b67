/*
 * Splits paths and selects nodes in an RFS tree via TreeUtil.promiseSelect. Its visitors descend
 * only into driver file nodes of the matching connection whose path is a prefix of the target, and
 * they end the walk at the target node.
 */
package com.jetbrains.bigdatatools.rfs.util

import com.intellij.ui.tree.TreeVisitor
import com.intellij.util.ui.tree.TreeUtil
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.projectview.actions.RfsPaneOwner
import com.jetbrains.bigdatatools.rfs.projectview.actions.RfsPaneActionsOwner
import com.jetbrains.bigdatatools.common.rfs.tree.node.DriverFileRfsTreeNode
import com.jetbrains.bigdatatools.rfs.tree.node.RfsTreeNode
import javax.swing.JTree

object RfsUtil {
  /**
   * "/a/b" gives "/a", while "/a" and "a" give null because the slash must come after index 0.
   */
  fun getParentPath(path: String): String? {
    val lastSlash = path.lastIndexOf("/")
    return if (lastSlash > 0) path.substring(0, lastSlash) else null
  }

  fun select(fileInfo: FileInfo, viewPane: RfsPaneActionsOwner) {
    TreeUtil.promiseSelect(viewPane.jTree, TreeVisitor visitor@{ path ->
      val currentNode = path.lastPathComponent as? RfsTreeNode
      // The root is passed through, and any other node that is not a DriverFileRfsTreeNode ends
      // the walk.
      if (currentNode == viewPane.treeModel.root) {
        return@visitor TreeVisitor.Action.CONTINUE

      }
      if (currentNode !is DriverFileRfsTreeNode)
        return@visitor TreeVisitor.Action.INTERRUPT

      if (currentNode.driver != fileInfo.driver)
        return@visitor TreeVisitor.Action.SKIP_CHILDREN
      if (currentNode.rfsPath == fileInfo.path)
        return@visitor TreeVisitor.Action.INTERRUPT

      if (!fileInfo.path.startsWith(currentNode.rfsPath))
        return@visitor TreeVisitor.Action.SKIP_CHILDREN
      return@visitor TreeVisitor.Action.CONTINUE
    })
  }

  fun select(connId: String, rfsPath: RfsPath, owner: RfsPaneOwner) = select(connId, rfsPath, owner.jTree)

  fun select(connId: String, rfsPath: RfsPath, tree: JTree) {
    TreeUtil.promiseSelect(tree, TreeVisitor visitor@{ path ->
      val currentNode = path.lastPathComponent as? RfsTreeNode ?: return@visitor TreeVisitor.Action.CONTINUE
      if (currentNode !is DriverFileRfsTreeNode)
        return@visitor TreeVisitor.Action.SKIP_CHILDREN
      // The connection is matched by externalId, not by driver identity.
      if (currentNode.driver.externalId != connId)
        return@visitor TreeVisitor.Action.SKIP_CHILDREN
      if (currentNode.rfsPath == rfsPath)
        return@visitor TreeVisitor.Action.INTERRUPT
      if (!rfsPath.startsWith(currentNode.rfsPath))
        return@visitor TreeVisitor.Action.SKIP_CHILDREN
      return@visitor TreeVisitor.Action.CONTINUE
    })
  }
}
