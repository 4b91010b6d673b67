/*
 * Lists the instances of the selected cluster from the data manager's per-cluster model and adds
 * one toolbar action that creates an SFTP connection to the selected instance. The action reads
 * the selection and component on the UI thread. It then fetches the cluster details and calls
 * EmrDriversCreator on a pooled thread. A created connection is attached to the EMR connection
 * under the instance's type and id, and any failure is shown as a notification.
 */
package org.com.jetbrains.bigdatatools.aws.emr.toolwindow.controllers

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.monitoring.data.model.ObjectDataModel
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.DetailsTableMonitoringController
import com.jetbrains.bigdatatools.common.rfs.util.RfsNotificationUtils
import com.jetbrains.bigdatatools.common.settings.ColumnVisibilitySettings
import com.jetbrains.bigdatatools.common.util.executeOnPooledThread
import org.com.jetbrains.bigdatatools.aws.emr.data.EmrDataManager
import org.com.jetbrains.bigdatatools.aws.emr.dependend.drivers.EmrDriversCreator
import org.com.jetbrains.bigdatatools.aws.emr.model.EmrClusterInstanceInfo
import org.com.jetbrains.bigdatatools.aws.emr.toolwindow.EmrToolWindowSettings
import org.com.jetbrains.bigdatatools.aws.emr.util.EmrMessagesBundle
import kotlin.reflect.KProperty1

/**
 * The machines of the selected cluster; an SFTP connection to the selected one can be created.
 */
class EmrClusterInstancesController(private val project: Project, private val dataManager: EmrDataManager)
  : DetailsTableMonitoringController<EmrClusterInstanceInfo>() {
  private val createSftpAction = object : DumbAwareAction(EmrMessagesBundle.message("action.create.sftp.connection")) {
    override fun update(e: AnActionEvent) {
      e.presentation.isEnabled = selectedInstance() != null
    }

    override fun actionPerformed(e: AnActionEvent) {
      val instance = selectedInstance() ?: return
      val clusterId = selectedId ?: return
      // The controller's component is captured on the UI thread before the pooled task starts.
      val component = this@EmrClusterInstancesController.component
      executeOnPooledThread {
        try {
          val cluster = dataManager.getClusterDetails(clusterId).cluster()
          // When the creator returns null, nothing is attached. An instance of type T and id 7 is
          // attached under the name "T 7", so another connection made for the same instance
          // replaces that entry.
          EmrDriversCreator.createSftpConnection(dataManager, project, cluster, instance, component)
            ?.let { attachConnection(dataManager, clusterId, "${instance.type} ${instance.id}", it) }
        }
        catch (t: Throwable) {
          RfsNotificationUtils.showExceptionMessage(project, t, EmrMessagesBundle.message("error.create.connection"))
        }
      }
    }
  }

  /**
   * Runs after createSftpAction is assigned, so the action exists when the base init() runs.
   */
  init {
    init()
  }

  /**
   * The view row is converted to a model row so a sorted table maps to the right instance. No
   * selection gives null.
   */
  private fun selectedInstance(): EmrClusterInstanceInfo? =
    dataTable.selectedRow.takeIf { it >= 0 }?.let { dataTable.tableModel.getInfoAt(dataTable.convertRowIndexToModel(it)) }

  override fun showColumnFilter(): Boolean = false

  override fun getColumnSettings(): ColumnVisibilitySettings = EmrToolWindowSettings.getInstance().instancesColumnSettings

  override fun getRenderableColumns(): List<KProperty1<EmrClusterInstanceInfo, *>> = EmrClusterInstanceInfo.renderableColumns

  /**
   * Null while no cluster is selected, so the table has no model until one is chosen.
   */
  override fun getDataModel(): ObjectDataModel<EmrClusterInstanceInfo>? = selectedId?.let { dataManager.getClusterInstancesModel(it) }

  override fun getAdditionalActions(): List<AnAction> = listOf(createSftpAction)
}
