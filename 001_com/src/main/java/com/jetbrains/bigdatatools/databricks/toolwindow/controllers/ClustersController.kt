/*
 * Builds the cluster table of the Databricks tool window. It gives the shared table base class the
 * cluster data model, the renderable columns and the saved column visibility, and adds toolbar
 * actions. All actions except create work on the base class's selectedItem. Their update methods
 * run on a background thread and enable or disable each action from the selected cluster's state.
 * Their actionPerformed methods pass the work to the driver's data manager, and stop, restart and
 * delete first ask the user to confirm. None of these actions is offered unless isCrudAvailable is
 * true.
 */
package com.jetbrains.bigdatatools.databricks.toolwindow.controllers

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.jetbrains.bigdatatools.common.monitoring.data.model.ObjectDataModel
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.AbstractTableController
import com.jetbrains.bigdatatools.common.settings.ColumnVisibilitySettings
import com.jetbrains.bigdatatools.common.ui.SimpleDumbAwareAction
import com.jetbrains.bigdatatools.databricks.data.DatabricksDataManager
import com.jetbrains.bigdatatools.databricks.model.ClusterInfoPresentable
import com.jetbrains.bigdatatools.databricks.model.ClusterSource
import com.jetbrains.bigdatatools.databricks.model.ClusterState
import com.jetbrains.bigdatatools.databricks.rfs.DatabricksDriver
import com.jetbrains.bigdatatools.databricks.toolwindow.config.DatabricksToolWindowSettings
import com.jetbrains.bigdatatools.databricks.ui.dialog.cluster.ClusterSettingsDialog
import com.jetbrains.bigdatatools.databricks.util.DbMessagesBundle
import kotlin.reflect.KProperty1

/**
 * The model passed in is returned unchanged by getDataModel. isCrudAvailable decides whether
 * getAdditionalActions returns the action list or an empty list.
 */
class ClustersController(private val project: Project,
                         private val model: ObjectDataModel<ClusterInfoPresentable>,
                         driver: DatabricksDriver,
                         private val isCrudAvailable: Boolean) : AbstractTableController<ClusterInfoPresentable>() {
  /**
   * Read once from the driver at construction. Every action below calls through this same manager.
   */
  val dataManager: DatabricksDataManager = driver.dataManager

  private val createClusterAction: SimpleDumbAwareAction =
    SimpleDumbAwareAction(DbMessagesBundle.message("cluster.action.create"), AllIcons.General.Add) {
      // A null result from the dialog means the user cancelled, so nothing is created. This action
      // never reads the table selection.
      val newCluster = ClusterSettingsDialog.showCreateClusterDialog(project, dataManager) ?: return@SimpleDumbAwareAction
      dataManager.createCluster(newCluster)
    }

  private val editClusterAction: DumbAwareAction = object : DumbAwareAction(DbMessagesBundle.message("cluster.action.edit"), null,
                                                                            AllIcons.Actions.Edit) {
    override fun actionPerformed(e: AnActionEvent) {
      val clusterId = selectedItem?.id ?: return
      // The cluster is fetched again by id so the dialog edits the manager's record rather than
      // the table row. If the manager no longer knows the id, the action stops silently.
      val clusterInfo = dataManager.getCluster(clusterId) ?: return
      val dialog = ClusterSettingsDialog(project, dataManager, clusterInfo, ClusterSettingsDialog.Mode.EDITING)
      // showAndGet returns false when the dialog is cancelled, and then no edit is sent.
      if (!dialog.showAndGet())
        return
      dataManager.editCluster(dialog.value)
    }

    override fun update(e: AnActionEvent) {
      // Enabled only for RUNNING or TERMINATED clusters. With no selection the state is null,
      // which is not in the set, so the action is disabled.
      e.presentation.isEnabled = selectedItem?.state in setOf(ClusterState.RUNNING, ClusterState.TERMINATED)
    }

    // BGT runs update off the UI thread, so update only reads the selection and never touches
    // Swing.
    override fun getActionUpdateThread() = ActionUpdateThread.BGT
  }

  private val startClusterAction: DumbAwareAction =
    object : DumbAwareAction(DbMessagesBundle.message("cluster.action.start"), null, AllIcons.Actions.Execute) {
      override fun actionPerformed(e: AnActionEvent) {
        val cluster = selectedItem ?: return
        dataManager.startCluster(cluster)
      }

      override fun update(e: AnActionEvent) {
        val selectedItem = selectedItem
        // Both conditions must hold. A TERMINATED cluster whose source is JOB stays disabled, and
        // so does a RUNNING cluster of any source.
        e.presentation.isEnabled = selectedItem != null &&
                                   selectedItem.state == ClusterState.TERMINATED &&
                                   selectedItem.source != ClusterSource.JOB
      }

      override fun getActionUpdateThread() = ActionUpdateThread.BGT
    }

  private val stopClusterAction: DumbAwareAction =
    object : DumbAwareAction(DbMessagesBundle.message("cluster.action.stop"), null, AllIcons.Actions.Suspend) {
      override fun actionPerformed(e: AnActionEvent) {
        val cluster = selectedItem ?: return
        // Only a YES answer goes on to stop the cluster. No, or closing the dialog, returns early.
        val res = Messages.showYesNoDialog(project,
                                           DbMessagesBundle.message("cluster.terminate.cluster.message", cluster.name),
                                           DbMessagesBundle.message("cluster.terminate.cluster.title"),
                                           Messages.getQuestionIcon())
        if (res != Messages.YES)
          return
        dataManager.stopCluster(cluster)
      }

      override fun update(e: AnActionEvent) {
        val selectedItem = selectedItem
        // Enabled for any selected state except TERMINATING and TERMINATED, so a PENDING cluster
        // can also be stopped.
        e.presentation.isEnabled = selectedItem != null &&
                                   selectedItem.state !in setOf(ClusterState.TERMINATING, ClusterState.TERMINATED)
      }

      override fun getActionUpdateThread() = ActionUpdateThread.BGT
    }

  private val restartClusterAction: DumbAwareAction =
    object : DumbAwareAction(DbMessagesBundle.message("cluster.action.restart"), null, AllIcons.Actions.Restart) {
      override fun actionPerformed(e: AnActionEvent) {
        val cluster = selectedItem ?: return
        val res = Messages.showYesNoDialog(project,
                                           DbMessagesBundle.message("cluster.restart.cluster.message", cluster.name),
                                           DbMessagesBundle.message("cluster.restart.cluster.title"),
                                           Messages.getQuestionIcon())
        if (res != Messages.YES)
          return
        // Unlike start and stop, which pass the whole selected object, restart and delete pass
        // only the id.
        dataManager.restartCluster(cluster.id)
      }

      override fun update(e: AnActionEvent) {
        // Enabled only while the selected cluster is RUNNING. A null selection compares unequal
        // and disables it.
        e.presentation.isEnabled = selectedItem?.state == ClusterState.RUNNING
      }

      override fun getActionUpdateThread() = ActionUpdateThread.BGT
    }

  private val resizeClusterAction: DumbAwareAction = object : DumbAwareAction(DbMessagesBundle.message("cluster.action.resize"), null,
                                                                            AllIcons.General.Settings) {
    override fun actionPerformed(e: AnActionEvent) {
      val clusterId = selectedItem?.id ?: return
      // No dialog or confirmation is shown here. The id alone is handed to the data manager.
      dataManager.resizeCluster(clusterId)
    }

    override fun update(e: AnActionEvent) {
      e.presentation.isEnabled = selectedItem?.state == ClusterState.RUNNING
    }

    override fun getActionUpdateThread() = ActionUpdateThread.BGT
  }

  private val deleteClusterAction: DumbAwareAction =
    object : DumbAwareAction(DbMessagesBundle.message("cluster.action.delete"), null, AllIcons.General.Remove) {
      override fun actionPerformed(e: AnActionEvent) {
        val cluster = selectedItem ?: return
        val res = Messages.showYesNoDialog(project,
                                           DbMessagesBundle.message("cluster.delete.cluster.message", cluster.name),
                                           DbMessagesBundle.message("cluster.delete.cluster.title"),
                                           Messages.getQuestionIcon())
        if (res != Messages.YES)
          return
        dataManager.deleteCluster(cluster.id)
      }

      override fun update(e: AnActionEvent) {
        // Delete ignores the cluster state and only needs a selection.
        e.presentation.isEnabled = selectedItem != null
      }

      override fun getActionUpdateThread() = ActionUpdateThread.BGT
    }

  /**
   * Property initializers and init blocks run in declaration order. This block sits after every
   * action field, so all actions are already set when the base class's init() runs.
   */
  init {
    init()
  }

  /**
   * The settings are looked up through DatabricksToolWindowSettings.getInstance() on each call,
   * not cached in this controller.
   */
  override fun getColumnSettings(): ColumnVisibilitySettings = DatabricksToolWindowSettings.getInstance().getClustersColumnSettings()

  override fun getRenderableColumns(): List<KProperty1<ClusterInfoPresentable, Any?>> = ClusterInfoPresentable.renderableColumns

  override fun getDataModel(): ObjectDataModel<ClusterInfoPresentable> = model

  /**
   * The column filter is turned off for the cluster table.
   */
  override fun showColumnFilter(): Boolean = false

  /**
   * Separators split the actions into three groups: lifecycle (start, stop, restart),
   * configuration (edit, resize) and create/delete. Without CRUD access the toolbar gets no extra
   * actions at all.
   */
  override fun getAdditionalActions(): List<AnAction> = if (isCrudAvailable) listOf(startClusterAction,
                                                                                    stopClusterAction,
                                                                                    restartClusterAction,
                                                                                    Separator.create(),
                                                                                    editClusterAction,
                                                                                    resizeClusterAction,
                                                                                    Separator.create(),
                                                                                    createClusterAction,
                                                                                    deleteClusterAction) else emptyList()
}
