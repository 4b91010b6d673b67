/*
 * A toolbar combo box that shows which cluster a notebook file is bound to and, when opened,
 * builds a popup for managing or switching that cluster. The binding lives on the notebook file
 * through DbFileUtils, and both the button text and the popup are rebuilt from it and from
 * dataManager's cluster list each time. Picking a different cluster stores its id, tells the
 * executor, and destroys the execution context that was in use, after asking for confirmation if
 * one was live. Every entry depends on the driver's connection status.
 */
package com.jetbrains.bigdatatools.databricks.note.executor.actions

import com.intellij.bigdatatools.notebooks.core.impl.file.NotebookVirtualFile
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.actionSystem.ex.ComboBoxAction
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.jetbrains.bigdatatools.databricks.model.ClusterInfo
import com.jetbrains.bigdatatools.databricks.note.executor.DatabricksNoteExecutor
import com.jetbrains.bigdatatools.databricks.note.executor.DbFileUtils
import com.jetbrains.bigdatatools.databricks.note.executor.DbUtils
import com.jetbrains.bigdatatools.databricks.ui.dialog.cluster.ClusterSettingsDialog
import com.jetbrains.bigdatatools.databricks.util.DbMessagesBundle.message

import javax.swing.JComponent

class DatabricksClusterChooseAction(val project: Project,
                                    private var noteFile: NotebookVirtualFile,
                                    private val noteExecutor: DatabricksNoteExecutor)
  : ComboBoxAction(), DumbAware {
  private val driver = noteExecutor.driver
  private val dataManager = driver.dataManager
  /**
   * Opens the cluster settings dialog and creates a cluster from its result; it can be enabled
   * only while the driver is connected.
   */
  private val createClusterAction: DumbAwareAction = object : DumbAwareAction(message("note.cluster.create.cluster"), null, AllIcons.General.Settings) {
    override fun actionPerformed(e: AnActionEvent) {
      // A null result from the dialog ends the action without creating anything.
      val newCluster = ClusterSettingsDialog.showCreateClusterDialog(project, dataManager) ?: return
      dataManager.createCluster(newCluster)
    }

    override fun update(e: AnActionEvent) {
      e.presentation.isVisible = false
      e.presentation.isEnabled = driver.fileInfoManager.connectionStatus.isConnected
    }

    // Updates run on a background thread, so update reads only the connection status and does not
    // touch Swing components.
    override fun getActionUpdateThread() = ActionUpdateThread.BGT
  }

  /**
   * Popup order is: management actions for the bound cluster, a separator, one entry per known
   * cluster, a separator, then the create entry. With 3 clusters and the file bound to the second,
   * that gives 4 management actions, a separator, 3 entries with the second checked, a separator,
   * and create. With no clusters, only the create entry is shown.
   */
  override fun createPopupActionGroup(button: JComponent, dataContext: DataContext): DefaultActionGroup {
    val clusters = dataManager.commonClusters
    val clusterId = DbFileUtils.getClusterId(noteFile)

    // If the stored id is null or names a cluster missing from commonClusters, find returns null
    // and the management block and its separator are left out.
    val selectedCluster = clusters.find { it.clusterId == clusterId }
    val clusterActions: List<AnAction> = if (selectedCluster != null) getClusterActions(selectedCluster) + Separator.create() else emptyList()

    val clusterSelectActions = clusters.map { chooseClusterAction(clusterId, it) }
    val clusterSelectEntries: List<AnAction> = if (clusterSelectActions.isEmpty()) emptyList() else clusterSelectActions + Separator.create()

    val allActions = clusterActions + clusterSelectEntries + createClusterAction
    return DefaultActionGroup(allActions)
  }

  /**
   * Each of these actions sets its own visibility and enabled state in update; the two restart
   * actions show only while the cluster's state reports isRun.
   */
  private fun getClusterActions(selectedCluster: ClusterInfo): List<AnAction> {
    return listOf(DatabricksDetachClusterAction(selectedCluster, noteExecutor),
                  DatabricksStartClusterAction(selectedCluster, noteExecutor),
                  DatabricksContextRestartAction(selectedCluster, noteExecutor.executionService),
                  DatabricksClusterRestartAction(selectedCluster, noteExecutor.executionService))
  }

  /**
   * The checkmark is set once, when the entry is built, because the popup is rebuilt from scratch
   * every time it opens.
   */
  private fun chooseClusterAction(selectedConfigId: String?,
                                  clusterInfo: ClusterInfo): DumbAwareAction {
    return object : DumbAwareAction(clusterInfo.clusterName) {
      init {
        if (selectedConfigId == clusterInfo.clusterId) {
          templatePresentation.icon = AllIcons.Actions.Checked
        }
      }

      override fun actionPerformed(e: AnActionEvent) {
        val executionService = noteExecutor.executionService
        // Context and cluster ids are read before the new cluster id is stored, so the cleanup
        // below targets the context that was in use when the action started.
        val contextId = executionService.executionContextId
        val clusterId = executionService.getExecutionClusterId()

        val attachedAndConnected = executionService.isAttachedAndConnected
        // The confirmation appears only when a context is live; any answer other than Yes leaves
        // the binding unchanged.
        if (attachedAndConnected) {
          val res = Messages.showYesNoDialog(project,
                                             message("note.action.restart.context.dialog.desc"),
                                             message("note.action.confirmation.title"),
                                             Messages.getQuestionIcon())
          if (res != Messages.YES) return
        }
        DbFileUtils.setClusterId(noteFile, clusterInfo.clusterId)
        noteExecutor.onClusterSelect()

        // Without a live attachment there is no old context to destroy.
        if (!attachedAndConnected)
          return

        // The context on the previously attached cluster is no longer used
        DbUtils.onPooledThreadWithErrorMessageHandle(project) {
          // Failures are passed through the executor's error transform and reported by the
          // pooled-thread helper rather than thrown from actionPerformed.
          noteExecutor.withErrorTransform {
            executionService.destroyExecutionContext(clusterId, contextId)
          }
        }
      }
    }
  }

  /**
   * Sets the button text to "<name> - <state>" for the bound cluster. A stored id that dataManager
   * does not know gives the same no-selection text as no id at all.
   */
  override fun update(e: AnActionEvent) {
    val isConnected = driver.fileInfoManager.connectionStatus.isConnected
    if (!isConnected) {
      e.presentation.isEnabled = false
      e.presentation.text = message("note.cluster.choose.no.connection")
      return
    }

    e.presentation.isEnabled = true
    val clusterId = DbFileUtils.getClusterId(noteFile)
    val clusterInfo = if (clusterId != null) dataManager.getCluster(clusterId) else null
    val item = clusterInfo?.let { "${it.clusterName} - ${it.state}" } ?: message("note.cluster.choose.no.selection")
    e.presentation.text = item
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }
}
