/*
 * Replaces the default double-click handling in a remote file tree. It acts only when the click
 * lands on the row that is already the selection path. Nodes implementing CustomDoubleClickable
 * handle the click themselves, and directories and other nodes go to the inherited
 * TreeMouseListener handling. Files are opened through OpenSourceUtil, using an inner DataContext
 * that turns the current selection into Navigatables and passes every other request to the tree's
 * own context. installOn creates the listener and attaches it to the tree.
 */
package com.jetbrains.bigdatatools.rfs.projectview

import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.pom.Navigatable
import com.intellij.util.EditSourceOnDoubleClickHandler.TreeMouseListener
import com.intellij.util.OpenSourceUtil
import com.intellij.util.ui.tree.TreeUtil
import com.intellij.util.ui.tree.WideSelectionTreeUI
import com.jetbrains.bigdatatools.rfs.tree.DriverRfsTreeUtil
import com.jetbrains.bigdatatools.rfs.tree.node.CustomDoubleClickable
import com.jetbrains.bigdatatools.common.rfs.tree.node.DriverFileRfsTreeNode
import java.awt.event.MouseEvent
import javax.swing.JTree
import javax.swing.tree.TreePath

class RfsPanelDoubleClickListener(private val tree: JTree) : TreeMouseListener(tree, null) {
  /**
   * Handles a double click only on the selected path: files are opened from the current selection,
   * custom nodes handle the click themselves, other nodes fall back to the default handling.
   */
  override fun onDoubleClick(e: MouseEvent): Boolean {
    // With WideSelectionTreeUI a row can be clicked across its full width, so the nearest path is
    // taken; otherwise the click must hit a node's bounds. A miss returns false, leaving the event
    // unhandled.
    val clickPath = (if (tree.ui is WideSelectionTreeUI) tree.getClosestPathForLocation(e.x, e.y) else tree.getPathForLocation(e.x, e.y)) ?: return false
    val selectedPath = tree.selectionPath ?: return false
    // A double click on any row other than the current selection path is not handled here.
    if (clickPath != selectedPath) return false

    // Paths without a driver file node, such as connection-level rows, fall through as unhandled.
    val driverFileRfsTreeNode: DriverFileRfsTreeNode = DriverRfsTreeUtil.getLastDriverNode(selectedPath) ?: return false
    return when (driverFileRfsTreeNode) {
      is CustomDoubleClickable -> driverFileRfsTreeNode.onDoubleClick()
      else -> {
        when {
          driverFileRfsTreeNode.rfsPath.isDirectory -> super.onDoubleClick(e)
          driverFileRfsTreeNode.rfsPath.isFile -> {
            // The second argument asks the opened editors to take focus; the click is reported as
            // handled whatever gets opened.
            OpenSourceUtil.openSourcesFrom(TreeSharedDataContext(), true)
            true
          }
          else -> super.onDoubleClick(e)
        }
      }
    }
  }

  /**
   * Supplies only NAVIGATABLE_ARRAY built from the whole selection, which may contain several
   * paths; every other key is answered by the tree's normal data context.
   */
  private inner class TreeSharedDataContext : DataContext {
    override fun getData(dataId: String): Any? {
      return when {
        CommonDataKeys.NAVIGATABLE_ARRAY.`is`(dataId) -> {
          val treePaths = tree.selectionPaths
          if (treePaths == null) {
            getInParent(dataId)
          } else {
            val navigatables = ArrayList<Navigatable>()
            for (path in treePaths) {
              val lastPathComponent = path.lastPathComponent
              // A node's user object is preferred, and the tree node itself is used only when the
              // user object is not navigatable.
              val userObject: Any? = TreeUtil.getUserObject(lastPathComponent)
              if (userObject is Navigatable) {
                navigatables.add((userObject as Navigatable?)!!)
              } else if (lastPathComponent is Navigatable) {
                navigatables.add((lastPathComponent as Navigatable?)!!)
              }
            }

            // An empty result defers to the parent context instead of returning an empty array.
            if (navigatables.isEmpty()) getInParent(dataId)
            else navigatables.toTypedArray()
          }
        }
        else -> getInParent(dataId)
      }
    }

    private fun getInParent(dataId: String): Any? {
      return DataManager.getInstance().getDataContext(tree).getData(dataId)
    }
  }

  companion object {
    fun installOn(tree: JTree) {
      RfsPanelDoubleClickListener(tree).installOn(tree)
    }
  }
}
