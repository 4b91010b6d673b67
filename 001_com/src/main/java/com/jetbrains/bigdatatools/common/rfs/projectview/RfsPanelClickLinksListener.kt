/*
 * Lets a left click on a "load more" row in the remote file tree act as a link. The row is found
 * through RfsPanelDoubleClickListener.getPath, which accepts a click only on the row that is
 * already selected. The renderer fragment under the pointer is then located, and the node decides
 * whether the click was consumed.
 */
package com.jetbrains.bigdatatools.common.rfs.projectview

import com.intellij.ui.ClickListener
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.treeStructure.Tree
import com.intellij.util.castSafelyTo
import com.jetbrains.bigdatatools.common.rfs.tree.node.DriverRfsLoadMoreNode
import java.awt.event.MouseEvent
import javax.swing.JTree

class RfsPanelClickLinksListener(private val tree: JTree) : ClickListener() {
  override fun onClick(e: MouseEvent, clickCount: Int): Boolean {
    if (e.button == (MouseEvent.BUTTON1)) {
      val selectionPath = RfsPanelDoubleClickListener.getPath(e, tree) ?: return false
      selectionPath.lastPathComponent.castSafelyTo<DriverRfsLoadMoreNode>()?.let { loadMore ->
        val cellComponent = tree.getComponentAt(e.point)
        val coloredTreeCellRenderer = cellComponent.castSafelyTo<Tree>()?.getDeepestRendererComponentAt(e.x, e.y) as? SimpleColoredComponent
        // findFragmentAt expects an x relative to the renderer, hence the shift; if the renderer
        // is not a SimpleColoredComponent, both renderer and index reach the node as null.
        val index = coloredTreeCellRenderer?.findFragmentAt(e.x - coloredTreeCellRenderer.x)
        if (loadMore.onClick(coloredTreeCellRenderer, index)) {
          return true
        }
      }
    }
    return false
  }
}
