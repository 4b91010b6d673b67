package com.jetbrains.bigdatatools.rfs.tree.node

import com.intellij.ide.util.treeView.PresentableNodeDescriptor
import com.intellij.openapi.project.Project

/**
 * A node of the file-system trees; [connId] is the id of the connection the node belongs to.
 */
abstract class RfsTreeNode(project: Project) : PresentableNodeDescriptor<RfsTreeNode>(project, null), CustomDoubleClickable {
  open val connId: String?
    get() = null

  override fun getElement(): RfsTreeNode = this

  override fun onDoubleClick(): Boolean = false

  open fun isAlwaysLeaf(): Boolean = false

  override fun toString(): String = presentation.presentableText ?: name ?: ""
}
