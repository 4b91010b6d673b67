/*
 * Shows one EMR connection's clusters, with the selected cluster's tabs beside them, and lets a
 * running cluster be terminated. A selection can be asked for before the clusters have loaded. The
 * wanted id is kept in clusterToSelect, which starts as the cluster saved in the tool window
 * settings, and each change of the cluster model retries the selection on the UI thread until the
 * row appears. The selected cluster is written back to the settings through saveSelectedItem, and
 * the model listener is removed on dispose.
 */
package org.com.jetbrains.bigdatatools.aws.emr.toolwindow.controllers

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.jetbrains.bigdatatools.common.monitoring.data.listener.DataModelListener
import com.jetbrains.bigdatatools.common.monitoring.data.model.ObjectDataModel
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.TableWithDetailsMonitoringController
import com.jetbrains.bigdatatools.common.rfs.util.RfsNotificationUtils
import com.jetbrains.bigdatatools.common.settings.ColumnVisibilitySettings
import com.jetbrains.bigdatatools.common.util.executeOnPooledThread
import com.jetbrains.bigdatatools.util.invokeLater
import com.jetbrains.bigdatatools.monitoring.toolwindow.DetailsMonitoringController
import org.com.jetbrains.bigdatatools.aws.emr.data.EmrDataManager
import org.com.jetbrains.bigdatatools.aws.emr.model.EmrClusterInfo
import org.com.jetbrains.bigdatatools.aws.emr.toolwindow.EmrToolWindowSettings
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle
import software.amazon.awssdk.services.emr.model.ClusterState
import kotlin.reflect.KProperty1

/**
 * A cluster that is starting, running or waiting for steps: it can be terminated and its applications reached.
 */
fun ClusterState.isRunning(): Boolean =
  this in setOf(ClusterState.STARTING, ClusterState.BOOTSTRAPPING, ClusterState.RUNNING, ClusterState.WAITING)

/**
 * The clusters of an EMR connection; the selected cluster's pages show beside them.
 */
class EmrClusterListController(private val project: Project, val dataManager: EmrDataManager)
  : TableWithDetailsMonitoringController<EmrClusterInfo>() {
  private val model = dataManager.clusterModel
  private val connectionId = dataManager.connectionData.innerId

  // @Volatile makes a write from one thread visible to reads on another. Null means no selection
  // is waiting.
  @Volatile
  private var clusterToSelect: String? = EmrToolWindowSettings.getInstance().configs[connectionId]

  private val terminateAction = object : DumbAwareAction(HdfsMessagesBundle.message("emr.cluster.terminate.cluster.title"), null,
                                                         AllIcons.Actions.Suspend) {
    override fun update(e: AnActionEvent) {
      // With no selected row or no state, null is compared with true and the action is disabled.
      e.presentation.isEnabled = selectedItem?.state?.isRunning() == true
    }

    override fun actionPerformed(e: AnActionEvent) {
      val cluster = selectedItem ?: return
      // Anything other than an explicit Yes, including closing the dialog, cancels. The dialog
      // runs on the UI thread, and only the terminate call moves to a pooled thread.
      if (Messages.showYesNoDialog(project, HdfsMessagesBundle.message("emr.cluster.terminate.cluster.message", cluster.name),
                                   HdfsMessagesBundle.message("emr.cluster.terminate.cluster.title"), Messages.getQuestionIcon()) != Messages.YES)
        return
      executeOnPooledThread {
        try {
          dataManager.terminateCluster(cluster.id)
        }
        catch (t: Throwable) {
          RfsNotificationUtils.showExceptionMessage(project, t, HdfsMessagesBundle.message("emr.error.stop.cluster"))
        }
      }
    }

    // Tells the platform to call update on a background thread instead of the UI thread.
    override fun getActionUpdateThread() = ActionUpdateThread.BGT
  }

  override val detailsController: DetailsMonitoringController = EmrClusterTabsController(project, dataManager)

  private val selectionListener = object : DataModelListener {
    // The retry is moved to the UI thread because it touches the table and its selection. The
    // pending id is read there, so a selection that succeeded in the meantime has already cleared
    // it.
    override fun onChanged() = invokeLater { clusterToSelect?.let { selectCluster(it) } }
  }

  init {
    // Gives the first component of the splitter 40% of its size.
    detailsSplitter.proportion = 0.4f
    init()
    // The empty-table text names the connection's region, since an empty list means no clusters
    // were found in that region.
    dataTable.emptyText.text = HdfsMessagesBundle.message("emr.connection.warning.no.clusters.desc.window", dataManager.connectionData.region)
    // Added after init() and removed again in dispose().
    model.addListener(selectionListener)
  }

  /**
   * Selects the cluster's row; a cluster not listed yet is selected once the list has it.
   */
  fun selectCluster(clusterId: String) {
    // The match is made on model rows and then converted to a view row, so sorting does not break
    // it. For example, model row 3 shown at the top becomes view row 0.
    val index = (0 until dataTable.tableModel.rowCount).firstOrNull { dataTable.tableModel.getInfoAt(it)?.id == clusterId }
    if (index == null) {
      clusterToSelect = clusterId
      return
    }
    // Clearing the pending id stops later model changes from selecting this cluster again over the
    // user's own choice.
    clusterToSelect = null
    val row = dataTable.convertRowIndexToView(index)
    dataTable.selectionModel.setSelectionInterval(row, row)
    // Scrolls the table so the selected row is visible.
    dataTable.scrollRectToVisible(dataTable.getCellRect(row, 0, true))
  }

  override fun getColumnSettings(): ColumnVisibilitySettings = EmrToolWindowSettings.getInstance().clustersColumnSettings

  override fun getRenderableColumns(): List<KProperty1<EmrClusterInfo, *>> = EmrClusterInfo.renderableColumns

  override fun getDataModel(): ObjectDataModel<EmrClusterInfo> = model

  override fun getAdditionalActions(): List<AnAction> = listOf(terminateAction)

  // A row without info maps to an empty id instead of null.
  override fun indexToDetailId(modelIndex: Int): String = dataTable.tableModel.getInfoAt(modelIndex)?.id ?: ""

  // Saves only while a row is selected, so clearing the selection keeps the cluster saved before.
  override fun saveSelectedItem() {
    selectedItem?.let { EmrToolWindowSettings.getInstance().saveSelectedCluster(connectionId, it.id) }
  }

  override fun dispose() {
    // The model is owned by the data manager, so without this call it keeps the listener, and
    // through it this controller, after disposal.
    model.removeListener(selectionListener)
  }
}
