package com.jetbrains.bigdatatools.dataproc.toolwindow.controllers

import com.google.cloud.dataproc.v1.ClusterStatus
import com.intellij.icons.AllIcons
import com.intellij.ide.actions.SmartPopupActionGroup
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.DumbAwareToggleAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.ui.components.JBTextField
import com.jetbrains.bigdatatools.common.monitoring.actions.OpenUrlAction
import com.jetbrains.bigdatatools.common.monitoring.data.model.DataModelFilter
import com.jetbrains.bigdatatools.common.monitoring.data.model.FilterAdapter
import com.jetbrains.bigdatatools.common.monitoring.data.model.ObjectDataModel
import com.jetbrains.bigdatatools.common.monitoring.table.TableEventListener
import com.jetbrains.bigdatatools.common.monitoring.table.extension.TableErrorHandler
import com.jetbrains.bigdatatools.common.monitoring.table.extension.TableExtensionType
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.TableWithDetailsMonitoringController
import com.jetbrains.bigdatatools.common.rfs.util.RfsNotificationUtils
import com.jetbrains.bigdatatools.common.settings.ColumnVisibilitySettings
import com.jetbrains.bigdatatools.common.ui.ToolbarLabelActionImpl
import com.jetbrains.bigdatatools.common.ui.filter.CountFilterPopupComponent
import com.jetbrains.bigdatatools.common.util.ToolbarUtils
import com.jetbrains.bigdatatools.dataproc.data.DataprocDataManager
import com.jetbrains.bigdatatools.dataproc.model.DataprocClusterInfo
import com.jetbrains.bigdatatools.dataproc.model.DataprocClusterState
import com.jetbrains.bigdatatools.dataproc.settings.DataprocConnectionData
import com.jetbrains.bigdatatools.dataproc.settings.DataprocToolWindowSettings
import com.jetbrains.bigdatatools.dataproc.util.DataprocMessagesBundle
import com.jetbrains.bigdatatools.monitoring.toolwindow.DetailsMonitoringController
import com.jetbrains.bigdatatools.ui.CustomComponentActionImpl
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle
import java.util.EnumSet
import javax.swing.JComponent
import kotlin.reflect.KProperty1

/**
 * Drives the cluster table of one Dataproc connection and the details pane beside it; the row data
 * comes from the data manager's cluster model, and every filter change below triggers an
 * asynchronous reload of that same model.
 */
class DataprocClusterListController(private val project: Project, val dataManager: DataprocDataManager) : TableWithDetailsMonitoringController<DataprocClusterInfo>() {
  private val model = dataManager.clusterModel

  /**
   * Toolbar action that terminates the selected cluster after a Yes/No confirmation.
   */
  private val stopClusterAction = object : DumbAwareAction(DataprocMessagesBundle.message("cluster.action.stop"), null, AllIcons.Actions.Suspend) {
    override fun update(e: AnActionEvent) {
      val presentation = e.presentation
      val state = selectedItem?.state
      // Enabled only for a selected cluster whose state counts as running, e.g. CREATING enables
      // it, while any state outside isRunning's set disables it.
      presentation.isEnabled = state != null && state.isRunning()
    }

    override fun actionPerformed(e: AnActionEvent) {
      try {
        val cluster = selectedItem ?: return
        val res = Messages.showYesNoDialog(project, HdfsMessagesBundle.message("emr.cluster.terminate.cluster.message", cluster.name),
                                           HdfsMessagesBundle.message("emr.cluster.terminate.cluster.title"), Messages.getQuestionIcon())
        // showYesNoDialog returns Messages.YES (0) only for Yes, so No or closing the dialog
        // leaves the cluster untouched.
        if (res != 0)
          return

        // Any failure from the termination request lands in the catch below and is shown as a
        // notification instead of propagating out of the action.
        dataManager.terminateCluster(cluster.id)

      }
      catch (t: Throwable) {
        RfsNotificationUtils.showExceptionMessage(project, t, HdfsMessagesBundle.message("emr.error.stop.cluster"))
      }
    }

    override fun getActionUpdateThread() = ActionUpdateThread.BGT
  }

  companion object {
    /**
     * A null state is not in the set and yields false; STARTING, UPDATING, RUNNING and CREATING
     * all count as running here.
     */
    fun ClusterStatus.State?.isRunning(): Boolean {
      return this in setOf(ClusterStatus.State.STARTING, ClusterStatus.State.UPDATING, ClusterStatus.State.RUNNING, ClusterStatus.State.CREATING)
    }

  }

  override val detailsController: DetailsMonitoringController = DataprocClusterTabsController(dataManager, project)

  private val connectionData: DataprocConnectionData = dataManager.connectionData
  /**
   * Key for the per-connection entries in DataprocToolWindowSettings: the saved selected cluster
   * and the text/limit filter config.
   */
  private val connectionId = connectionData.innerId

  init {
    detailsSplitter.proportion = 0.3f
    // The splitter proportion is set before the base init() runs; the error handler is attached
    // afterwards, on the table it works with.
    init()
    // Installed by hand because getTableExtensions drops the default ERROR_HANDLER, so this
    // listener is the only one that sets the empty-table text.
    TableErrorHandler.installOn(dataTable, object : TableEventListener {
      override fun onChanged() {
        // Only an empty table gets its empty text replaced, with a message naming the connection's
        // region.
        if (dataTable.rowCount == 0) {
          dataTable.emptyText.clear()
          dataTable.emptyText.appendText(HdfsMessagesBundle.message("emr.connection.warning.no.clusters.desc.window", connectionData.region))
        }
      }
    })
  }

  override fun getColumnSettings(): ColumnVisibilitySettings = DataprocToolWindowSettings.getInstance().clustersColumnSettings

  override fun getRenderableColumns(): List<KProperty1<DataprocClusterInfo, *>> = DataprocClusterInfo.renderableColumns


  override fun getDataModel(): ObjectDataModel<DataprocClusterInfo> = model

  override fun showColumnFilter(): Boolean {
    return true
  }

  override fun getTableExtensions(): EnumSet<TableExtensionType> {
    return super.getTableExtensions().apply {
      // Removing it keeps the base class from installing a second, generic error handler next to
      // the one in init.
      remove(TableExtensionType.ERROR_HANDLER)
    }
  }

  override fun getAdditionalActions(): List<AnAction> {
    return listOf(stopClusterAction,
                  Separator.create(),
                  OpenUrlAction(dataManager) { "#cluster-list:" }
    )
  }


  /**
   * The details pane is keyed by cluster name; a row with no info gives an empty id.
   */
  override fun indexToDetailId(modelIndex: Int): String = dataTable.tableModel.getInfoAt(modelIndex)?.name ?: ""


  override fun saveSelectedItem() {
    val idx = dataTable.selectedRow
    // Unlike indexToDetailId this stores the cluster id, not the name; when no info is found for
    // the row an empty id is saved.
    DataprocToolWindowSettings.getInstance().saveSelectedCluster(connectionId, dataTable.tableModel.getInfoAt(idx)?.id ?: "")
  }

  override fun createTopToolBar(): JComponent {
    val statusFilter = object : SmartPopupActionGroup() {
      override fun isDumbAware(): Boolean {
        return true
      }
    }.apply {
      templatePresentation.text = HdfsMessagesBundle.message("emr.cluster.filter")
      templatePresentation.icon = AllIcons.General.Filter
    }

    val settings = DataprocToolWindowSettings.getInstance()

    // One toggle per DataprocClusterState value, all collected into the filter popup.
    DataprocClusterState.values().forEach { status ->
      val toggleState = object : DumbAwareToggleAction(status.getTitle(), null, null) {
        override fun isSelected(e: AnActionEvent): Boolean {
          // The checked state mirrors the shared settings set, so it reflects changes made by any
          // toggle.
          return status in settings.customClusterStates
        }

        override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

        // The settings set is updated even when the table has no data model yet; only the filter
        // calls are skipped then.
        override fun setSelected(e: AnActionEvent, state: Boolean) {
          val filters = dataTable.tableModel.dataModel?.filters
          if (state) {
            settings.customClusterStates.add(status)
            // The filter value is the comma-joined selected states, e.g. two checked states A and
            // B give "A,B".
            filters?.setFilter(DataModelFilter(DataprocClusterInfo.STATES_FILTER, settings.customClusterStates.joinToString(",")))
          }
          else {
            settings.customClusterStates.remove(status)

            // Unchecking the last state removes the filter altogether, so an empty selection means
            // no state filtering rather than matching no clusters.
            if (settings.customClusterStates.isEmpty())
              filters?.removeFilter(DataprocClusterInfo.STATES_FILTER)
            else
              filters?.setFilter(DataModelFilter(DataprocClusterInfo.STATES_FILTER, settings.customClusterStates.joinToString(",")))
          }

          // Reload after every toggle so the table reflects the new state filter.
          dataManager.autoUpdaterManager.reloadAsync(dataManager.clusterModel)
        }
      }
      statusFilter.add(toggleState)
    }

    val config = settings.getOrCreateConfig(connectionId)

    // Starts with the saved text filter for this connection; edits are written back to the config
    // and trigger a reload.
    val userText = JBTextField(config.clusterFilter, 8).apply {
      FilterAdapter.install(dataTable.tableModel, this, DataprocClusterInfo.TEXT_FILTER) {
        config.clusterFilter = it
        dataManager.autoUpdaterManager.reloadAsync(dataManager.clusterModel)
      }
    }


    // Same pattern as the text field: the saved limit is the initial value, and each change is
    // stored and reloads the cluster model.
    val countFilter = CountFilterPopupComponent(HdfsMessagesBundle.message("emr.cluster.filter.limit"), config.clusterLimit).apply {
      FilterAdapter.install(dataTable.tableModel, this, DataprocClusterInfo.LIMIT_FILTER) {
        config.clusterLimit = it
        dataManager.autoUpdaterManager.reloadAsync(dataManager.clusterModel)
      }
    }

    // Toolbar order is label, text filter, state filter popup, then the count limit.
    return ToolbarUtils.createActionToolbar("BDTDataprocClusterFiltering", DefaultActionGroup(
      ToolbarLabelActionImpl(HdfsMessagesBundle.message("emr.filter.text")),
      CustomComponentActionImpl(userText),
      statusFilter,
      CustomComponentActionImpl(countFilter)),
      true
    ).component

  }
}
