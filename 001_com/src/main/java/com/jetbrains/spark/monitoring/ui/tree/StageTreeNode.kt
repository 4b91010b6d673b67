/*
 * Node for one stage; its toString shows id, name and complete/total tasks, and each TaskData it
 * receives becomes a TaskTreeNode child.
 */
package com.jetbrains.spark.monitoring.ui.tree

import com.jetbrains.spark.monitoring.data.StageData
import com.jetbrains.spark.monitoring.data.TaskData

import javax.swing.JTree

class StageTreeNode(tree: JTree, val stageInfo: StageData) : SparkTreeContainerNode<TaskData>(tree) {
  override fun toString(): String =
    "Stage: ${stageInfo.id} name: ${stageInfo.name} (${stageInfo.numCompleteTasks}/${stageInfo.numTasks})"

  override fun addElement(element: TaskData) {
    add(TaskTreeNode(tree, element))
  }
}
