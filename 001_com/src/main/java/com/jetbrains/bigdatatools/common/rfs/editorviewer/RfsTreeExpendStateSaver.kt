/*
 * Snapshots a tree's expanded paths as a TreeState and reapplies it once per save, falling back to
 * selecting the first node.
 */
package com.jetbrains.bigdatatools.common.rfs.editorviewer

import com.intellij.ide.util.treeView.TreeState
import com.intellij.ui.treeStructure.Tree
import com.intellij.util.ui.tree.TreeUtil
import java.util.concurrent.atomic.AtomicBoolean

class RfsTreeExpendStateSaver(
  private val tree: Tree,
) {
  private var myReadTreeState: TreeState? = null
  private val myTreeStateRestored = AtomicBoolean()

  fun saveExpandedPaths() {
    // Re-arms restore so its next call applies this snapshot.
    myTreeStateRestored.set(false)
    val state = TreeState.createOn(tree)
    if (!state.isEmpty) {
      myReadTreeState = state
    }
    else {
      // An empty snapshot is dropped so restore takes the fallback path.
      myReadTreeState = null
    }
  }

  fun restoreExpandedPaths() {
    // Only the first call after a save restores the state
    if (myTreeStateRestored.getAndSet(true)) return
    val treeState = myReadTreeState
    if (treeState != null && !treeState.isEmpty) {
      treeState.applyTo(tree)
      return
    }
    // The fallback never overrides an existing selection.
    if (tree.isSelectionEmpty()) {
      TreeUtil.promiseSelectFirst(tree)
    }
  }
}
