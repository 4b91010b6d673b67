/*
 * Supplies task manager log data to the console log view; both model lookups and the URL action
 * use the inherited selectedId and yield null when none is selected.
 */
package com.jetbrains.bigdatatools.flink.toolwindow.controllers.taskmanager

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.monitoring.actions.OpenUrlAction
import com.jetbrains.bigdatatools.common.monitoring.data.model.StringDataModel
import com.jetbrains.bigdatatools.flink.data.FlinkDataManager
import com.jetbrains.bigdatatools.flink.toolwindow.controllers.ConsoleLogsDetailsMonitoringController

class FlinkTaskMangerLogController(project: Project,
                                   dataManager: FlinkDataManager)
  : ConsoleLogsDetailsMonitoringController(project, dataManager) {

  override val downloadFileName: () -> String? = { "taskManager_log" }

  /**
   * Same lookup as getDataModel, but passes true as the extra argument.
   */
  override val updateDataModel: () -> StringDataModel? = {
    selectedId?.let { dataManager.getTaskManagerLogModel(it, true) }
  }

  override fun getAdditionalActions() = listOf(
    OpenUrlAction(dataManager) { selectedId?.let { "/#/task-manager/$it/logs" } }
  )

  override fun getDataModel(): StringDataModel? {
    return selectedId?.let { dataManager.getTaskManagerLogModel(it) }
  }
}
