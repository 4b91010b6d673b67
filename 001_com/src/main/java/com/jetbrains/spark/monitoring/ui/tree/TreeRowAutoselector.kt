/*
 * Selects an initial row in a MaterialTree once the tree has data. installOn selects at once when
 * rows already exist. Otherwise it creates a listener whose lifetime is tied to the tree through
 * Disposer. The first insert, change or structure event that finds children under the root makes
 * the selection and then disposes the listener, which detaches it from the model.
 */
package com.jetbrains.spark.monitoring.ui.tree

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import javax.swing.event.TreeModelEvent
import javax.swing.event.TreeModelListener
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.TreePath

/**
 * After the first set of items is inserted, this listener selects the job with the given id or the first child of the root.
 * Also, this class unregisters itself in case it knows that initial data is ready.
 */
class TreeRowAutoselector private constructor(private val tree: MaterialTree,
                                              private val idToSelect: String?) : TreeModelListener, Disposable {
  init {

    tree.model.addTreeModelListener(this)
  }

  override fun treeNodesInserted(e: TreeModelEvent?) {
    dataChanged()
  }

  override fun treeNodesRemoved(e: TreeModelEvent?) {

  }

  override fun treeStructureChanged(e: TreeModelEvent?) {
    dataChanged()
  }

  override fun treeNodesChanged(e: TreeModelEvent?) {
    dataChanged()
  }

  private fun dataChanged() {
    val model = tree.model
    val root = model.root as ApplicationTreeNode

    if (root.childCount == 0)
      return

    // Disposal happens only after a selection; events that arrive while the root is still empty
    // leave the listener attached for the next event.
    selectFirstLeaf(tree, idToSelect)
    Disposer.dispose(this)
  }

  override fun dispose() {
    tree.model.removeTreeModelListener(this)
  }

  companion object {
    private fun selectFirstLeaf(tree: MaterialTree, idToSelect: String?) {
      val model = tree.model

      val rootNode = model.root as? DefaultMutableTreeNode ?: return

      if (rootNode.childCount > 0) {
        var nodeToSelect: DefaultMutableTreeNode? = null
        if (idToSelect != null) {
          for (child in rootNode.children()) {
            // Ids are compared as strings, so an idToSelect of "7" matches a job whose id prints
            // as 7; children that are not JobTreeNode never match.
            if ((child as? JobTreeNode)?.jobInfo?.id?.toString() == idToSelect) {
              nodeToSelect = child as JobTreeNode
              break
            }
          }
        }

        if (nodeToSelect == null) {
          // Fallback when no id was given or none matched: the root's first child.
          nodeToSelect = rootNode.children().nextElement() as? DefaultMutableTreeNode ?: return
        }
        tree.selectionPath = TreePath(nodeToSelect.path)
      }
    }

    fun installOn(tree: MaterialTree, idToSelect: String?) {
      // A nonzero row count means data is already shown, so no listener is needed.
      if (tree.rowCount != 0) {
        selectFirstLeaf(tree, idToSelect)
        return
      }

      val treeFirstRowAutoselector = TreeRowAutoselector(tree, idToSelect)
      // Registering with the tree means that disposing the tree also removes the listener if data
      // never arrived.
      Disposer.register(tree, treeFirstRowAutoselector)
    }
  }
}
