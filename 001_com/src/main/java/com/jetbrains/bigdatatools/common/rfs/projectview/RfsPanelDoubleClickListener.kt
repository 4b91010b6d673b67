/*
 * Handles a double click in the remote file tree, trying each meaning in a fixed order. A disabled
 * connection node gets its connection enabled. Otherwise the last driver node on the path may
 * handle the click itself. A plain file is opened from a data context built over the tree's
 * selection. Anything else falls back to the platform's tree double-click handling. The
 * companion's getPath is also used by the click-links listener.
 */
package com.jetbrains.bigdatatools.common.rfs.projectview

import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import com.intellij.pom.Navigatable
import com.intellij.util.EditSourceOnDoubleClickHandler
import com.intellij.util.OpenSourceUtil
import com.intellij.util.castSafelyTo
import com.intellij.util.ui.tree.TreeUtil
import com.jetbrains.bigdatatools.common.rfs.tree.node.DisabledRfsTreeNode
import com.jetbrains.bigdatatools.common.rfs.viewer.utils.DriverRfsTreeUtil
import com.jetbrains.bigdatatools.common.util.ConnectionUtil
import java.awt.event.MouseEvent
import javax.swing.JTree
import javax.swing.plaf.basic.BasicTreeUI
import javax.swing.tree.TreePath

class RfsPanelDoubleClickListener(private val project: Project, private val tree: JTree) : EditSourceOnDoubleClickHandler.TreeMouseListener(tree, null) {
  override fun onDoubleClick(e: MouseEvent): Boolean {
    val selectionPath = getPath(e, tree) ?: return false
    (selectionPath.lastPathComponent as? DisabledRfsTreeNode)?.let {
      ConnectionUtil.enableConnection(project, it.connectionData)
      return true
    }

    val lastNode = DriverRfsTreeUtil.getLastDriverNode(selectionPath) ?: return false
    if (lastNode.onDoubleClick())
      return true

    val fileInfo = lastNode.fileInfo

    if (fileInfo != null && fileInfo.isFile) {
      // Opens through TreeSharedDataContext, which reads every selected row, not just the clicked
      // one.
      OpenSourceUtil.openSourcesFrom(TreeSharedDataContext(), true)
      return true
    }

    return super.onDoubleClick(e)
  }

  private inner class TreeSharedDataContext : DataContext {
    override fun getData(dataId: String): Any? {
      // Each selected row yields its user object, or the row itself, if that is a Navigatable. An
      // empty result falls through to the tree's own data context instead of returning an empty
      // array.
      if (CommonDataKeys.NAVIGATABLE_ARRAY.`is`(dataId)) {
        return tree.selectionPaths?.map { it.lastPathComponent }
                 ?.mapNotNull { TreeUtil.getUserObject(it).castSafelyTo<Navigatable>() ?: it.castSafelyTo<Navigatable>() }
                 ?.takeIf { it.isNotEmpty() }
                 ?.toTypedArray() ?: getInParent(dataId)
      }
      return getInParent(dataId)
    }

    private fun getInParent(dataId: String): Any? = DataManager.getInstance().getDataContext(tree).getData(dataId)
  }

  companion object {
    /**
     * Returns a path only when the clicked row equals the tree's selection path; a click on
     * another row, or with nothing selected, gives null. Under BasicTreeUI the closest row is
     * taken, so clicks beside a row's text still match.
     */
    fun getPath(e: MouseEvent, tree: JTree): TreePath? {
      val clickPath = if (tree.ui is BasicTreeUI) {
                        tree.getClosestPathForLocation(e.x, e.y)
                      }
                      else {
                        tree.getPathForLocation(e.x, e.y)
                      } ?: return null


      val selectionPath = tree.selectionPath ?: return null
      if (clickPath != selectionPath)
        return null

      return selectionPath
    }

    fun installOn(project: Project, tree: JTree) {
      RfsPanelDoubleClickListener(project, tree).installOn(tree)
    }
  }
}
