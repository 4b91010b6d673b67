package com.jetbrains.bigdatatools.common.rfs.projectview.pane

import com.intellij.ui.TreeSpeedSearch
import com.jetbrains.bigdatatools.common.rfs.viewer.utils.DriverRfsTreeUtil
import javax.swing.JTree
import javax.swing.tree.TreePath

class RfsPaneSpeedSearch(jTree: JTree) : TreeSpeedSearch(jTree) {
  override fun isMatchingElement(element: Any?, pattern: String): Boolean {
    // Elements that are not a TreePath, or paths without a driver node, never match.
    val node = (element as? TreePath)
                 ?.let { treePath -> DriverRfsTreeUtil.getLastDriverNode(treePath) }
               ?: return false
    // A pattern with a slash is matched against the full path instead of the displayed name
    val nodePath = if (pattern.contains("/")) {
      node.fileInfo?.path?.stringRepresentation()
    }
    else {
      node.presentation.presentableText
    }

    // Matching is a case-insensitive substring test; a node with no file info or text never
    // matches.
    return nodePath?.contains(pattern, true) ?: false
  }
}
