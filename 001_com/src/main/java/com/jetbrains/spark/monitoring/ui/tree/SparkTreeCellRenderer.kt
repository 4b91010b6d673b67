/*
 * Draws each tree row by filling one of three reusable panels, chosen by the node's type: jobs,
 * stages and tasks each get a status icon and their own fields, and any other node falls back to a
 * plain label showing its toString. The same component instances are returned for every row, so
 * each call overwrites the texts and icons left by the previous one.
 */
package com.jetbrains.spark.monitoring.ui.tree

import com.jetbrains.spark.monitoring.ui.utils.IconUtils

import java.awt.Component
import java.awt.FlowLayout

import javax.swing.BorderFactory
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTree
import javax.swing.SwingConstants
import javax.swing.tree.TreeCellRenderer

class SparkTreeCellRenderer : TreeCellRenderer {
  /**
   * Fallback for nodes that are not job, stage or task nodes, such as the application root; padded
   * by four pixels on each side.
   */
  private val label = JLabel().apply {
    border = BorderFactory.createEmptyBorder(4, 4, 4, 4)
    verticalTextPosition = SwingConstants.CENTER
  }

  private val jobIcon = JLabel().apply { verticalTextPosition = SwingConstants.CENTER }
  /**
   * Fixed captions are disabled so they draw dimmed beside the values that change per row.
   */
  private val jobLabel = JLabel("Job: ").apply {
    isEnabled = false
    verticalTextPosition = SwingConstants.CENTER
  }
  private val jobId = JLabel().apply { verticalTextPosition = SwingConstants.CENTER }
  private val jobNameLabel = JLabel(" name: ").apply {
    isEnabled = false
    verticalTextPosition = SwingConstants.CENTER
  }
  private val jobTail = JLabel().apply { verticalTextPosition = SwingConstants.CENTER }
  /**
   * Left-aligned flow keeps icon, caption, id, caption and tail in that order on one line.
   */
  private val jobPanel = JPanel(FlowLayout(FlowLayout.LEFT)).apply {
    add(jobIcon)
    add(jobLabel)
    add(jobId)
    add(jobNameLabel)
    add(jobTail)
  }

  private val stageIcon = JLabel().apply { verticalTextPosition = SwingConstants.CENTER }
  private val stageLabel = JLabel("Stage: ").apply {
    isEnabled = false
    verticalTextPosition = SwingConstants.CENTER
  }
  private val stageId = JLabel().apply { verticalTextPosition = SwingConstants.CENTER }
  private val stageNameLabel = JLabel(" name: ").apply {
    isEnabled = false
    verticalTextPosition = SwingConstants.CENTER
  }
  private val stageTail = JLabel().apply { verticalTextPosition = SwingConstants.CENTER }
  private val stagePanel = JPanel(FlowLayout(FlowLayout.LEFT)).apply {
    add(stageIcon)
    add(stageLabel)
    add(stageId)
    add(stageNameLabel)
    add(stageTail)
  }

  private val taskIcon = JLabel().apply { verticalTextPosition = SwingConstants.CENTER }
  private val taskLabel = JLabel("Task: ").apply {
    isEnabled = false
    verticalTextPosition = SwingConstants.CENTER
  }
  private val taskId = JLabel().apply { verticalTextPosition = SwingConstants.CENTER }
  private val taskIndexLabel = JLabel(" index: ").apply {
    isEnabled = false
    verticalTextPosition = SwingConstants.CENTER
  }
  private val taskIndex = JLabel().apply { verticalTextPosition = SwingConstants.CENTER }
  private val taskDurationLabel = JLabel(" duration: ").apply {
    isEnabled = false
    verticalTextPosition = SwingConstants.CENTER
  }
  private val taskDuration = JLabel().apply { verticalTextPosition = SwingConstants.CENTER }
  /**
   * Task rows show id, index and duration instead of a name; duration is printed through its
   * toString with no unit added.
   */
  private val taskPanel = JPanel(FlowLayout(FlowLayout.LEFT)).apply {
    add(taskIcon)
    add(taskLabel)
    add(taskId)
    add(taskIndexLabel)
    add(taskIndex)
    add(taskDurationLabel)
    add(taskDuration)
  }

  override fun getTreeCellRendererComponent(tree: JTree?, value: Any?, selected: Boolean, expanded: Boolean, leaf: Boolean, row: Int, hasFocus: Boolean): Component {
    when (value) {
      is JobTreeNode -> {
        jobIcon.icon = IconUtils.getIconForJobStatus(value.jobInfo.status)
        jobId.text = value.jobInfo.id.toString()
        // For a job with id 7, name count and 2 of 5 stages completed, the row reads Job: 7 name:
        // count (2/5).
        jobTail.text = "${value.jobInfo.name} (${value.jobInfo.numCompletedStages}/${value.jobInfo.totalStages})"
        return jobPanel
      }
      is StageTreeNode -> {
        // Stage and task icons come from their own status lookups, since each level has its own
        // status type.
        stageIcon.icon = IconUtils.getIconForStageStatus(value.stageInfo.status)
        stageId.text = value.stageInfo.id.toString()
        // Shows complete tasks over all tasks, for example 3/10 when three of ten are done.
        stageTail.text = "${value.stageInfo.name} (${value.stageInfo.numCompleteTasks}/${value.stageInfo.numTasks})"
        return stagePanel
      }
      is TaskTreeNode -> {
        taskIcon.icon = IconUtils.getIconForTaskStatus(value.taskInfo.status)
        taskId.text = value.taskInfo.id.toString()
        taskIndex.text = value.taskInfo.index.toString()
        taskDuration.text = value.taskInfo.duration.toString()
        return taskPanel
      }
    }
    // Reached only when value is none of the three node types, including null, which Kotlin prints
    // as null.
    label.text = value.toString()
    return label
  }
}
