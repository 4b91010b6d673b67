/*
 * Shows the applications of the selected cluster and offers two toolbar actions on the selected
 * row. Each action takes the selected application, the cluster id and the component on the UI
 * thread, then makes its calls on a pooled thread and reports any failure as a notification.
 * Creating a connection goes through createConnection, which picks the EmrDriversCreator method by
 * application type and then uses attachConnection to record the new connection's id. That id is
 * stored on both the live and the stored EMR connection objects.
 */
package org.com.jetbrains.bigdatatools.aws.emr.toolwindow.controllers

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.monitoring.data.model.ObjectDataModel
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.DetailsTableMonitoringController
import com.jetbrains.bigdatatools.common.rfs.util.RfsNotificationUtils
import com.jetbrains.bigdatatools.common.settings.ColumnVisibilitySettings
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.manager.RfsConnectionDataManager
import com.jetbrains.bigdatatools.common.util.executeOnPooledThread
import org.com.jetbrains.bigdatatools.aws.emr.data.EmrDataManager
import org.com.jetbrains.bigdatatools.aws.emr.dependend.drivers.EmrDriversCreator
import org.com.jetbrains.bigdatatools.aws.emr.model.EmrApplicationType
import org.com.jetbrains.bigdatatools.aws.emr.model.EmrClusterAppInfo
import org.com.jetbrains.bigdatatools.aws.emr.settings.EmrConnectionData
import org.com.jetbrains.bigdatatools.aws.emr.toolwindow.EmrToolWindowSettings
import org.com.jetbrains.bigdatatools.aws.emr.util.EmrMessagesBundle
import javax.swing.JComponent
import kotlin.reflect.KProperty1

/**
 * Remembers on the EMR connection (the stored one and the driver's) that the connection was created for the cluster.
 */
internal fun attachConnection(dataManager: EmrDataManager, clusterId: String, name: String, created: ConnectionData) {
  // The stored copy is looked up by innerId. When the connection data manager is absent this gives
  // null, and only the data manager's copy is updated.
  val stored = RfsConnectionDataManager.getInstance()?.getConnectionById(dataManager.project, dataManager.connectionData.innerId)
  // distinct() stops the entry from being written twice when both references are equal. A stored
  // value that is not EmrConnectionData is dropped.
  listOfNotNull(dataManager.connectionData, stored as? EmrConnectionData).distinct().forEach {
    // Entries are keyed by cluster id and then by name. Creating a second connection with the same
    // name for the same cluster overwrites the earlier id.
    it.attachedConnections.getOrPut(clusterId) { mutableMapOf() }[name] = created.innerId
  }
}

/**
 * The web interfaces and services of the selected cluster's applications: a connection of the matching kind (Spark
 * History, YARN, HDFS, Zeppelin, Hive Metastore, Flink) can be created for one, or it opens in the browser.
 */
class EmrClusterApplicationsController(private val project: Project, private val dataManager: EmrDataManager)
  : DetailsTableMonitoringController<EmrClusterAppInfo>() {
  private val createConnectionAction = object : DumbAwareAction(EmrMessagesBundle.message("action.create.connection"), null,
                                                                AllIcons.General.Add) {
    override fun update(e: AnActionEvent) {
      // Enabled only when a row is selected and its type is set and is not WEB. For WEB,
      // createConnection has no connection kind and returns null.
      e.presentation.isEnabled = selectedApplication()?.type?.let { it != EmrApplicationType.WEB } == true
    }

    override fun actionPerformed(e: AnActionEvent) {
      val app = selectedApplication() ?: return
      // selectedId is the cluster whose applications are listed; without one the action does
      // nothing.
      val clusterId = selectedId ?: return
      // The component is read here on the UI thread, before the work moves to a pooled thread.
      val parent = component
      executeOnPooledThread { createConnection(app, clusterId, parent) }
    }
  }

  private val openInBrowserAction = object : DumbAwareAction(EmrMessagesBundle.message("action.open.in.browser"), null,
                                                             AllIcons.General.Web) {
    override fun update(e: AnActionEvent) {
      e.presentation.isEnabled = selectedApplication() != null
    }

    override fun actionPerformed(e: AnActionEvent) {
      val app = selectedApplication() ?: return
      val clusterId = selectedId ?: return
      val parent = component
      executeOnPooledThread {
        try {
          // openInBrowser is given the cluster from freshly fetched details, along with the
          // application.
          EmrDriversCreator.openInBrowser(project, app, dataManager.getClusterDetails(clusterId).cluster(), dataManager, parent)
        }
        catch (t: Throwable) {
          RfsNotificationUtils.showExceptionMessage(project, t, EmrMessagesBundle.message("error.open.in.browser"))
        }
      }
    }
  }

  /**
   * Property initialisers run before this block, so both actions are already assigned when the
   * base init() runs.
   */
  init {
    init()
  }

  /**
   * Asks the user, then creates the connection of the application's kind for the cluster and attaches it to the EMR
   * connection; null when the user cancels or no connection kind serves the application.
   */
  fun createConnection(app: EmrClusterAppInfo, clusterId: String, parent: JComponent?): ConnectionData? = try {
    // When the user declines, the method returns null without fetching the cluster.
    if (!EmrDriversCreator.askConfirmation(project, app.name, app.application)) null
    else {
      val cluster = dataManager.getClusterDetails(clusterId).cluster()
      val url = app.urlTemplate
      // This when is an expression over the enum with no else, so any new EmrApplicationType needs
      // its own branch here. WEB yields null, and nothing is attached.
      when (app.type) {
        EmrApplicationType.SPARK_HISTORY_MONITORING -> EmrDriversCreator.createSparkHistoryConnection(dataManager, project, cluster, url, parent)
        EmrApplicationType.HADOOP_MONITORING -> EmrDriversCreator.createHadoopMonitoringConnection(dataManager, project, cluster, url, parent)
        EmrApplicationType.HDFS -> EmrDriversCreator.createHdfsConnection(dataManager, project, cluster, url, parent)
        EmrApplicationType.ZEPPELIN -> EmrDriversCreator.createZeppelinConnection(dataManager, project, cluster, url, parent)
        EmrApplicationType.HIVE_METASTORE -> EmrDriversCreator.createHiveConnection(dataManager, project, cluster, url, parent)
        EmrApplicationType.FLINK -> EmrDriversCreator.createFlinkConnection(dataManager, project, cluster, url, parent)
        EmrApplicationType.WEB -> null
      }?.also { attachConnection(dataManager, clusterId, app.name, it) }
    }
  }
  catch (t: Throwable) {
    RfsNotificationUtils.showExceptionMessage(project, t, EmrMessagesBundle.message("error.create.connection"))
    null
  }

  /**
   * The view row is converted to a model index so the right application is picked when the table
   * is sorted. A selected row of -1, meaning no selection, gives null.
   */
  private fun selectedApplication(): EmrClusterAppInfo? =
    dataTable.selectedRow.takeIf { it >= 0 }?.let { dataTable.tableModel.getInfoAt(dataTable.convertRowIndexToModel(it)) }

  override fun showColumnFilter(): Boolean = false

  override fun getColumnSettings(): ColumnVisibilitySettings = EmrToolWindowSettings.getInstance().applicationsColumnSettings

  override fun getRenderableColumns(): List<KProperty1<EmrClusterAppInfo, *>> = EmrClusterAppInfo.renderableColumns

  /**
   * There is no model until a cluster is selected. After that the data manager supplies the
   * applications model for that cluster id.
   */
  override fun getDataModel(): ObjectDataModel<EmrClusterAppInfo>? = selectedId?.let { dataManager.getClusterApplicationsModel(it) }

  override fun getAdditionalActions(): List<AnAction> = listOf(createConnectionAction, openInBrowserAction)
}
