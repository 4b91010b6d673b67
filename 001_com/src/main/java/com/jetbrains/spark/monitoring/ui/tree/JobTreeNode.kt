/*
 * Node for one job; its toString shows id, group and completed/total stages, and each StageData it
 * receives becomes a StageTreeNode child.
 */
package com.jetbrains.spark.monitoring.ui.tree

import com.jetbrains.spark.monitoring.data.JobData
import com.jetbrains.spark.monitoring.data.StageData

import javax.swing.JTree

class JobTreeNode(tree: JTree, val jobInfo: JobData) : SparkTreeContainerNode<StageData>(tree) {
  override fun toString(): String =
    "Job: ${jobInfo.id} group: ${jobInfo.jobGroup} (${jobInfo.numCompletedStages}/${jobInfo.totalStages})"

  override fun addElement(element: StageData) {
    add(StageTreeNode(tree, element))
  }
}
