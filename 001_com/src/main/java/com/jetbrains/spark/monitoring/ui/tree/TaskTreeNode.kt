/*
 * Leaf node for one task: it allows no children, reports depth zero, and its toString lists index,
 * id and duration.
 */
package com.jetbrains.spark.monitoring.ui.tree

import com.jetbrains.spark.monitoring.data.TaskData

import javax.swing.JTree

class TaskTreeNode(tree: JTree, val taskInfo: TaskData) : SparkTreeNode(tree) {
  init {
    allowsChildren = false
  }

  override fun isLeaf() = true
  override fun getDepth() = 0
  override fun toString(): String = "Task: ${taskInfo.index} id: ${taskInfo.id} duration: ${taskInfo.duration}"
}
