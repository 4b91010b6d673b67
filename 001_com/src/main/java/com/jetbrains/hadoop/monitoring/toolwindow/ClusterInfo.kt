/*
 * Builds a tool window panel for one Hadoop connection that shows three property tables: cluster
 * info, cluster metrics and scheduler info. Each table is fed from a data model held by the
 * connection's data manager. The init block wraps each model in a scrolling table, places the
 * tables in nested splitters, and attaches a toolbar. Every table is registered with Disposer as a
 * child of this object, so disposing a ClusterInfo releases the tables even though dispose does
 * nothing itself.
 */
package com.jetbrains.hadoop.monitoring.toolwindow

import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.SimpleToolWindowPanel
import com.intellij.openapi.util.Disposer
import com.intellij.ui.OnePixelSplitter
import com.intellij.ui.components.JBScrollPane
import com.intellij.util.ui.JBUI
import com.jetbrains.bigdatatools.common.monitoring.actions.OpenUrlAction
import com.jetbrains.bigdatatools.common.monitoring.data.model.FieldsDataModel
import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import com.jetbrains.bigdatatools.common.monitoring.list.DataListCreator
import com.jetbrains.bigdatatools.common.monitoring.list.extension.ListExtensionType
import com.jetbrains.bigdatatools.common.monitoring.list.model.ListTableModel
import com.jetbrains.bigdatatools.common.util.ToolbarUtils
import com.jetbrains.hadoop.monitoring.data.HadoopDataManager
import com.jetbrains.hadoop.monitoring.rest.resourcemanager.dao.ClusterMetricsInfo
import com.jetbrains.hadoop.monitoring.settings.HadoopConnectionData
import com.jetbrains.hadoop.monitoring.util.HadoopMessagesBundle
import java.awt.BorderLayout
import java.util.EnumSet
import javax.swing.JLabel
import javax.swing.JPanel
import kotlin.reflect.KProperty1

class ClusterInfo(project: Project, connectionData : HadoopConnectionData) : Disposable  {
  val panel = SimpleToolWindowPanel(false, true)
  /**
   * Construction fails with IllegalStateException when no data manager exists for this connection
   * id and project, so the manager must be set up before this panel is created.
   */
  private val dataManager = HadoopDataManager.getInstance(connectionData.innerId, project) ?: error("Data Manager is not inited")
  val component
    get() = panel

  private fun createToolbar(project: Project): ActionToolbar {
    val actionGroup = DefaultActionGroup(
      OpenUrlAction(dataManager) { "/cluster/cluster" }
    )
    // The toolbar targets panel so that its actions take their data context from this window's
    // components.
    val toolBar = ToolbarUtils.createActionToolbar("BDTHadoopClusterInfo", actionGroup,false)
    toolBar.targetComponent = panel
    return toolBar
  }

  /**
   * renderableColumns limits which properties of T become columns; the scheduler table passes null
   * and leaves the column choice to ListTableModel.
   */
  private fun <T : RemoteInfo> createListView(data: FieldsDataModel, renderableColumns : List<KProperty1<T, *>>?) : JBScrollPane {
    val myTableModel = ListTableModel(data, null, renderableColumns)
    val table = DataListCreator.create(myTableModel, EnumSet.allOf(ListExtensionType::class.java))
    // Registering under this ties the table's lifetime to this ClusterInfo.
    Disposer.register(this, table)
    return JBScrollPane(table)
  }

  /**
   * Kotlin runs initializers in textual order, so panel and dataManager are already set when this
   * block runs.
   */
  init {
    val clusterInfo = JPanel(BorderLayout())
    clusterInfo.add(JLabel(HadoopMessagesBundle.message("title.clusterInfo")).apply { border = JBUI.Borders.empty(5) }, BorderLayout.NORTH)
    clusterInfo.add(createListView(dataManager.clusterInfo, com.jetbrains.hadoop.monitoring.rest.resourcemanager.dao.ClusterInfo.renderableColumns), BorderLayout.CENTER)

    val clusterMetricsInfo = JPanel(BorderLayout())
    clusterMetricsInfo.add(JLabel(HadoopMessagesBundle.message("title.clusterMetricsInfo")).apply { border = JBUI.Borders.empty(5) }, BorderLayout.NORTH)
    clusterMetricsInfo.add(createListView(dataManager.clusterMetricsInfo, ClusterMetricsInfo.renderableColumns), BorderLayout.CENTER)

    val schedulerInfo = JPanel(BorderLayout())
    schedulerInfo.add(JLabel(HadoopMessagesBundle.message("title.schedulerInfo")).apply { border = JBUI.Borders.empty(5) }, BorderLayout.NORTH)
    schedulerInfo.add(createListView<RemoteInfo>(dataManager.schedulerInfo, null), BorderLayout.CENTER)

    val middlePanel = OnePixelSplitter(false, 0.5f)
    middlePanel.firstComponent = clusterMetricsInfo
    middlePanel.secondComponent = schedulerInfo

    // Cluster info gets 0.33 of the width, and the middle splitter halves the remaining 0.67, so
    // each of the three tables gets about a third.
    val mainPanel = OnePixelSplitter(false, 0.33f)
    mainPanel.firstComponent = clusterInfo
    mainPanel.secondComponent = middlePanel
    panel.setContent(mainPanel)
    val toolbar = createToolbar(project)
    panel.toolbar = toolbar.component
  }

  /**
   * Left empty because the tables are released through their Disposer registration.
   */
  override fun dispose() {
  }
}
