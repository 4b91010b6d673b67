/*
 * Root node of the job tree; each JobData it receives becomes a JobTreeNode child.
 */
package com.jetbrains.spark.monitoring.ui.tree

import com.jetbrains.spark.monitoring.data.JobData

import javax.swing.JTree

class ApplicationTreeNode(tree: JTree) : SparkTreeContainerNode<JobData>(tree) {
  override fun toString() = ""

  override fun addElement(element: JobData) {
    add(JobTreeNode(tree, element))
  }
}
