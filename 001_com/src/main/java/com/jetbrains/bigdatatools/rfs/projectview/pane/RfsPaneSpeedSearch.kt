/*
 * Speed search for the remote file tree: it resolves each tree path to its last driver node and
 * matches the typed pattern case-insensitively.
 */
package com.jetbrains.bigdatatools.rfs.projectview.pane

import com.intellij.ui.TreeSpeedSearch
import com.jetbrains.bigdatatools.rfs.tree.DriverRfsTreeUtil
import javax.swing.JTree
import javax.swing.tree.TreePath

class RfsPaneSpeedSearch(jTree: JTree) : TreeSpeedSearch(jTree) {
  override fun isMatchingElement(element: Any?, pattern: String): Boolean {
    val path = element as? TreePath ?: return false
    // Elements that are not tree paths, or paths without a driver node, never match.
    val node = DriverRfsTreeUtil.getLastDriverNode(path) ?: return false

    // A pattern with '/' is matched against the full path, otherwise against the displayed name
    val nodePath = if (pattern.contains("/")) {
      node.fileInfo?.path?.stringRepresentation()
    }
    else {
      node.presentation.presentableText
    }
    // A node without file info or display text counts as no match.
    return nodePath?.contains(pattern, ignoreCase = true) ?: false
  }
}
