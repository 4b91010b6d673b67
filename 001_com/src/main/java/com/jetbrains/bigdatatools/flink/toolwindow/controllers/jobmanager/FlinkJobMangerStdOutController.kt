/*
 * Feeds the job manager's stdout to the shared console-log monitoring view by overriding its
 * hooks. One hook adds a link action, one names the download file, and two fetch the same string
 * model from FlinkDataManager in different ways.
 */
package com.jetbrains.bigdatatools.flink.toolwindow.controllers.jobmanager

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.monitoring.actions.OpenUrlAction
import com.jetbrains.bigdatatools.common.monitoring.data.model.StringDataModel
import com.jetbrains.bigdatatools.flink.data.FlinkDataManager
import com.jetbrains.bigdatatools.flink.toolwindow.controllers.ConsoleLogsMonitoringController

class FlinkJobMangerStdOutController(project: Project, dataManager: FlinkDataManager) : ConsoleLogsMonitoringController(project, dataManager) {
  /**
   * Only a fixed relative path is given here; OpenUrlAction receives the data manager along with
   * it.
   */
  override fun getAdditionalActions(): List<OpenUrlAction> = listOf(OpenUrlAction(dataManager) { "/#/job-manager/stdout" })

  override val downloadFileName: () -> String = { "jobManager_stdout.txt" }

  /**
   * This passes true, while getDataModel below relies on the parameter's default.
   */
  override val updateDataModel: () -> StringDataModel = {
    dataManager.getJobMangerStdOutModel(true)
  }

  override fun getDataModel(): StringDataModel = dataManager.getJobMangerStdOutModel()
}
