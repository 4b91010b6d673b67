/*
 * Keeps the id chosen in a details table and rebuilds the shown text when it changes.
 */
package com.jetbrains.bigdatatools.flink.toolwindow.controllers

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.flink.data.FlinkDataManager
import com.jetbrains.bigdatatools.monitoring.toolwindow.DetailsMonitoringController

/**
 * A text of the item (a task manager) picked in another table.
 */
abstract class ConsoleLogsDetailsMonitoringController(project: Project, dataManager: FlinkDataManager, showFromStart: Boolean = false)
  : ConsoleLogsMonitoringController(project, dataManager, showFromStart), DetailsMonitoringController {
  var selectedId: String? = null
    private set

  override fun setDetailsId(id: String) {
    // The same id again is ignored and nothing reloads; a new id is stored before getDataModel
    // runs, so the model is looked up for that id.
    if (selectedId == id) return
    selectedId = id
    showModel(getDataModel())
  }
}
