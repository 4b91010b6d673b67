/*
 * Confirms with the user, then asks the notebook's execution service to start its cluster on a
 * pooled thread. The ClusterInfo passed in only supplies the name shown in the dialog and the
 * stopped-state check. The actual start call takes no argument and goes through the execution
 * service captured from the executor. update shows the action only for a stopped cluster and
 * enables it only with a live connection and a non-null cluster id on the notebook file.
 */
package com.jetbrains.bigdatatools.databricks.note.executor.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.ui.Messages
import com.jetbrains.bigdatatools.databricks.model.ClusterInfo
import com.jetbrains.bigdatatools.databricks.note.executor.DatabricksNoteExecutor
import com.jetbrains.bigdatatools.databricks.note.executor.DbFileUtils
import com.jetbrains.bigdatatools.databricks.note.executor.DbUtils
import com.jetbrains.bigdatatools.databricks.util.DbMessagesBundle

class DatabricksStartClusterAction(private val cluster: ClusterInfo,
                                   noteExecutor: DatabricksNoteExecutor) : DumbAwareAction(
  DbMessagesBundle.message("note.action.start.cluster"), null, null) {
  private val executionService = noteExecutor.executionService

  private val driver = executionService.driver

  private val notebookVirtualFile = executionService.noteFile

  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun actionPerformed(e: AnActionEvent) {
    val project = executionService.project
    val res = Messages.showYesNoDialog(project,
                                       DbMessagesBundle.message("note.action.start.cluster.dialog.desc", cluster.clusterName),
                                       DbMessagesBundle.message("note.action.confirmation.title"),
                                       Messages.getQuestionIcon())
    // Only an answer equal to Messages.OK continues; declining or closing returns without starting
    // anything.
    if (res != Messages.OK)
      return

    DbUtils.onPooledThreadWithErrorMessageHandle(executionService.project) {
      // Runs off the event thread because starting a cluster goes through the remote service.
      executionService.startCluster()
    }
  }

  override fun update(e: AnActionEvent) {
    // Visibility follows the captured ClusterInfo's state, so it reflects that snapshot rather
    // than a fresh query.
    e.presentation.isVisible = cluster.state.isStop
    // Enabled is set separately from visibility. A visible action can still be disabled when the
    // connection is down or the file has no cluster id.
    e.presentation.isEnabled = driver.fileInfoManager.connectionStatus.isConnected && DbFileUtils.getClusterId(notebookVirtualFile) != null
  }
}
