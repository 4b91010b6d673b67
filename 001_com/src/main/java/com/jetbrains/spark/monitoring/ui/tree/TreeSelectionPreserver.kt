/*
 * Keeps a MaterialTree's expansion and selection across SparkTreeModel changes. beforeChanged
 * saves a TreeState of the tree, and onChanged reapplies it, so the two calls must come in that
 * order. Until the first beforeChanged, onChanged does nothing. installOn ties the listener's
 * removal to the tree's disposal.
 */
package com.jetbrains.spark.monitoring.ui.tree

import com.intellij.ide.util.treeView.TreeState
import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.monitoring.table.TableEventListener
import javax.swing.JTree
import javax.swing.tree.DefaultMutableTreeNode

class TreeSelectionPreserver private constructor(private val tree: MaterialTree) : TableEventListener, Disposable {
  private var state: TreeState? = null

  init {
    (tree.model as SparkTreeModel).addListener(this)
  }

  override fun beforeChanged() {
    val treeState = TreeState.createOn(tree as JTree, tree.model.root as DefaultMutableTreeNode)
    state = treeState
  }

  override fun onChanged() {
    state?.applyTo(tree as JTree)
  }

  override fun dispose() {
    (tree.model as SparkTreeModel).removeListener(this)
  }

  companion object {
    fun installOn(tree: MaterialTree) {
      val tableSelectionPreserver = TreeSelectionPreserver(tree)
      Disposer.register(tree, tableSelectionPreserver)
    }
  }
}
