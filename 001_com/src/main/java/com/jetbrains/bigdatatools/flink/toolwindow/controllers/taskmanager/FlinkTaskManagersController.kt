/*
 * Table of the cluster's task managers from dataManager.taskManagers, with a tabbed details area
 * beside it. The details are three text views (log, stdout and thread dump), each its own
 * controller over the same data manager. The selected row's task manager id, from indexToDetailId,
 * is the detail id.
 */
package com.jetbrains.bigdatatools.flink.toolwindow.controllers.taskmanager

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.monitoring.data.model.ObjectDataModel
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.TabbedDetailsMonitoringController
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.TableWithDetailsMonitoringController
import com.jetbrains.bigdatatools.common.settings.ColumnVisibilitySettings
import com.jetbrains.bigdatatools.flink.data.FlinkDataManager
import com.jetbrains.bigdatatools.flink.model.FlinkTaskManager
import com.jetbrains.bigdatatools.flink.toolwindow.config.FlinkToolWindowSettings
import com.jetbrains.bigdatatools.flink.util.FlinkMessagesBundle
import com.jetbrains.bigdatatools.monitoring.toolwindow.DetailsMonitoringController
import kotlin.reflect.KProperty1

/**
 * The task managers of the cluster; the selected one's log, stdout and thread dump show beside them.
 */
class FlinkTaskManagersController(project: Project, private val dataManager: FlinkDataManager)
  : TableWithDetailsMonitoringController<FlinkTaskManager>() {
  /**
   * An anonymous subclass, declared before this class's init block so that it exists when init()
   * runs.
   */
  override val detailsController = object : TabbedDetailsMonitoringController(project) {
    override val tabsControllers: List<Pair<String, DetailsMonitoringController>> = listOf(
      FlinkMessagesBundle.message("tab.log") to FlinkTaskMangerLogController(project, dataManager),
      FlinkMessagesBundle.message("tab.stdout") to FlinkTaskMangerStdOutController(project, dataManager),
      FlinkMessagesBundle.message("tab.thread.dump") to FlinkTaskMangerThreadDumpController(project, dataManager))

    init {
      // Runs after tabsControllers is set, for the same reason as the outer init call.
      init()
    }
  }

  init {
    init()
  }

  override fun getColumnSettings(): ColumnVisibilitySettings = FlinkToolWindowSettings.getInstance().taskManagersColumnSettings

  override fun getRenderableColumns(): List<KProperty1<FlinkTaskManager, *>> = FlinkTaskManager.renderableColumns

  override fun getDataModel(): ObjectDataModel<FlinkTaskManager> = dataManager.taskManagers

  /**
   * Null for an index past the end of the current list.
   */
  override fun indexToDetailId(modelIndex: Int): String? = dataManager.taskManagers.entries.getOrNull(modelIndex)?.id

  /**
   * Nothing is stored for the task manager selection, unlike the jobs table.
   */
  override fun saveSelectedItem() {}
}
