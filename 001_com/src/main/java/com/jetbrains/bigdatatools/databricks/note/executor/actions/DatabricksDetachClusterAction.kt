/*
 * Confirms with the user, then detaches the notebook from its cluster by writing an empty cluster
 * id into the notebook file and telling the note executor to re-run its cluster selection. The
 * execution service, its driver and the notebook file are read once from the executor when the
 * action is built, and both actionPerformed and update use these captured values. update enables
 * the action only while the driver reports a live connection and the file has a non-null cluster
 * id.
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

internal class DatabricksDetachClusterAction(private val cluster: ClusterInfo,
                                             private val noteExecutor: DatabricksNoteExecutor) : DumbAwareAction(
    DbMessagesBundle.message(
        "note.action.detach.cluster"), null, null) {
  private val executionService = noteExecutor.executionService

  private val driver = executionService.driver

  private val notebookVirtualFile = executionService.noteFile

  /**
   * update runs on a background thread, so it only reads connection status and file data and never
   * touches Swing components.
   */
  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun actionPerformed(e: AnActionEvent) {
    val project = executionService.project
    val res = Messages.showYesNoDialog(project,
                                       DbMessagesBundle.message("note.action.detach.cluster.dialog.desc", cluster.clusterName),
                                       DbMessagesBundle.message("note.action.confirmation.title"),
                                       Messages.getQuestionIcon())
    // Only a confirming answer equal to Messages.OK goes on; declining or closing the dialog
    // returns with nothing changed.
    if (res != Messages.OK)
      return

    // Keeps the file write and the executor callback off the event thread. The id is written
    // before onClusterSelect, so the executor reacts to the already-changed file.
    DbUtils.onPooledThreadWithErrorMessageHandle(executionService.project) {
      DbFileUtils.setClusterId(executionService.noteFile, "")
      noteExecutor.onClusterSelect()
    }
  }

  override fun update(e: AnActionEvent) {
    e.presentation.isEnabled = driver.fileInfoManager.connectionStatus.isConnected && DbFileUtils.getClusterId(notebookVirtualFile) != null
  }
}
