/*
 * Shows a Flink task manager's thread dump in a console-log details view, keyed by the selected
 * task manager id, and passes true to the base controller's third parameter. An extra action opens
 * the matching thread-dump page of the web UI.
 */
package com.jetbrains.bigdatatools.flink.toolwindow.controllers.taskmanager

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.monitoring.actions.OpenUrlAction
import com.jetbrains.bigdatatools.common.monitoring.data.model.StringDataModel
import com.jetbrains.bigdatatools.flink.data.FlinkDataManager
import com.jetbrains.bigdatatools.flink.toolwindow.controllers.ConsoleLogsDetailsMonitoringController

class FlinkTaskMangerThreadDumpController(project: Project, dataManager: FlinkDataManager)
  : ConsoleLogsDetailsMonitoringController(project, dataManager, true) {
  override val downloadFileName: () -> String = { "taskManager_thread_dump" }
  /**
   * Yields null when nothing is selected; otherwise requests the thread-dump model with true as
   * the second argument, unlike getDataModel.
   */
  override val updateDataModel: () -> StringDataModel? = { selectedId?.let { dataManager.getTaskManagerThreadDumpModel(it, true) } }

  override fun getAdditionalActions(): List<OpenUrlAction> = listOf(
      OpenUrlAction(dataManager) {
        // Without a selection the URL lambda returns null; id tm-1 gives
        // /#/task-manager/tm-1/thread-dump.
        val taskManagersId = selectedId ?: return@OpenUrlAction null
        "/#/task-manager/$taskManagersId/thread-dump"
      })

  override fun getDataModel(): StringDataModel? = selectedId?.let { dataManager.getTaskManagerThreadDumpModel(it) }
}
