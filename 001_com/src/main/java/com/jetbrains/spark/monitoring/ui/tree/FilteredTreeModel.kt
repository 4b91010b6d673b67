/*
 * Tree model that hides root-level jobs whose status is outside a chosen set, so the JTree sees
 * only matching jobs while stage and task levels pass through unchanged.
 */
package com.jetbrains.spark.monitoring.ui.tree

import com.jetbrains.spark.monitoring.data.JobExecutionStatus

import javax.swing.tree.DefaultMutableTreeNode

class FilteredTreeModel(root: DefaultMutableTreeNode) : SparkTreeModel(root) {
  /**
   * Starts with every status visible; assign a new set to refilter, since only the setter calls
   * reload(root), and changing the set in place does not.
   */
  var visibleJobStates = HashSet<JobExecutionStatus>().apply { addAll(JobExecutionStatus.values()) }
    set(value) {
      field = value
      reload(root)
    }

  // Only the root's job children are filtered by status; deeper levels are passed through.
  override fun getChild(parent: Any, index: Int): Any {
    if (parent != root)
      return super.getChild(parent, index)

    // Counts only visible children, so index is a position among them: with statuses A, B, A and
    // only A visible, index 1 returns the third child.
    var counter = 0
    for (child in (parent as DefaultMutableTreeNode).children()) {
      if ((child as JobTreeNode).jobInfo.status in visibleJobStates) {
        if (counter == index)
          return child
        counter++
      }
    }
    return super.getChild(parent, index)
  }

  override fun getChildCount(parent: Any): Int {
    if (parent != root)
      return super.getChildCount(parent)

    var counter = 0
    // Every root child must be a JobTreeNode, or this cast throws.
    for (child in (parent as DefaultMutableTreeNode).children()) {
      if ((child as JobTreeNode).jobInfo.status in visibleJobStates) {
        counter++
      }
    }
    return counter
  }
}
