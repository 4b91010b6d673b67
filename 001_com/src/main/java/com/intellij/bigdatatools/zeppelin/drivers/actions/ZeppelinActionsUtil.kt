/*
 * Holds selection checks shared by the Zeppelin pane actions. Each check reads the pane's selected
 * driver nodes and judges the whole selection, and an empty selection makes every check return
 * false.
 */
package com.intellij.bigdatatools.zeppelin.drivers.actions

import com.intellij.bigdatatools.zeppelin.rfs.node.ZeppelinRfsTreeNode
import com.intellij.bigdatatools.zeppelin.rfs.path.ZeppelinRfsPath
import com.jetbrains.bigdatatools.rfs.projectview.actions.RfsPaneActionsOwner

object ZeppelinActionsUtil {
  fun isZeppelin(pane: RfsPaneActionsOwner): Boolean {
    val selectedDriverNodes = pane.selectedDriverNodes
    return selectedDriverNodes.isNotEmpty() && selectedDriverNodes.all { it is ZeppelinRfsTreeNode }
  }

  /**
   * True only when every node is a Zeppelin node whose path is neither the trash folder nor inside
   * it.
   */
  fun isNotInTrash(pane: RfsPaneActionsOwner): Boolean {
    val selectedDriverNodes = pane.selectedDriverNodes
    return selectedDriverNodes.isNotEmpty() && selectedDriverNodes.all {
      val rfsPath = (it as? ZeppelinRfsTreeNode)?.rfsPath as? ZeppelinRfsPath
      rfsPath != null && !rfsPath.isInTrash() && !rfsPath.isTrash()
    }
  }

  /**
   * Only isInTrash is checked here, not isTrash. Any node without a Zeppelin path makes the result
   * false.
   */
  fun isInTrash(pane: RfsPaneActionsOwner): Boolean {
    val selectedDriverNodes = pane.selectedDriverNodes
    return selectedDriverNodes.isNotEmpty() && selectedDriverNodes.all {
      val rfsPath = (it as? ZeppelinRfsTreeNode)?.rfsPath as? ZeppelinRfsPath
      rfsPath?.isInTrash() ?: false
    }
  }
}
