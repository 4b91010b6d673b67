/*
 * A popup action that restarts a cluster after a yes/no confirmation that names it. restartCluster
 * takes no argument, so the execution service decides which cluster restarts. The passed
 * ClusterInfo supplies only the dialog text and the visibility check. The restart runs through the
 * pooled-thread helper, which reports errors.
 */
package com.jetbrains.bigdatatools.databricks.note.executor.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.ui.Messages
import com.jetbrains.bigdatatools.databricks.model.ClusterInfo
import com.jetbrains.bigdatatools.databricks.note.executor.DbExecutionService
import com.jetbrains.bigdatatools.databricks.note.executor.DbFileUtils
import com.jetbrains.bigdatatools.databricks.note.executor.DbUtils
import com.jetbrains.bigdatatools.databricks.util.DbMessagesBundle.message

class DatabricksClusterRestartAction(private val cluster: ClusterInfo,
                                     private val executionService: DbExecutionService) : DumbAwareAction(message("note.action.restart.cluster"), null, null) {
  /**
   * Both are read once at construction, which fits how the chooser popup creates a new instance
   * each time it opens.
   */
  private val driver = executionService.driver
  private val notebookVirtualFile = executionService.noteFile

  override fun actionPerformed(e: AnActionEvent) {
    val res = Messages.showYesNoDialog(executionService.project,
                                       message("note.action.restart.cluster.dialog.desc", cluster.clusterName),
                                       message("note.action.confirmation.title"),
                                       Messages.getQuestionIcon())
    // Any answer other than Yes, including closing the dialog, cancels the restart.
    if (res != Messages.YES) return

    DbUtils.onPooledThreadWithErrorMessageHandle(executionService.project) {
      executionService.restartCluster()
    }
  }

  /**
   * Visible only while the cluster snapshot reports running. Enabled only when the driver is
   * connected and the notebook file has a stored cluster id.
   */
  override fun update(e: AnActionEvent) {
    e.presentation.isVisible = cluster.state.isRun
    e.presentation.isEnabled = driver.fileInfoManager.connectionStatus.isConnected && DbFileUtils.getClusterId(notebookVirtualFile) != null
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }
}
