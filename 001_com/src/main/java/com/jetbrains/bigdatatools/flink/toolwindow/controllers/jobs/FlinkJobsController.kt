/*
 * Table of the cluster's jobs from dataManager.jobs, with the checkpoints controller as its
 * details view. indexToDetailId turns a model row into the jid used as the detail id. The selected
 * job is also stored per connection in FlinkToolWindowSettings.
 */
package com.jetbrains.bigdatatools.flink.toolwindow.controllers.jobs

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.monitoring.data.model.ObjectDataModel
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.TableWithDetailsMonitoringController
import com.jetbrains.bigdatatools.common.settings.ColumnVisibilitySettings
import com.jetbrains.bigdatatools.flink.data.FlinkDataManager
import com.jetbrains.bigdatatools.flink.model.FlinkJob
import com.jetbrains.bigdatatools.flink.toolwindow.config.FlinkToolWindowSettings
import kotlin.reflect.KProperty1

/**
 * The jobs of the cluster; the selected job's checkpoints show beside them.
 */
class FlinkJobsController(project: Project, private val dataManager: FlinkDataManager) : TableWithDetailsMonitoringController<FlinkJob>() {
  override val detailsController = FlinkJobCheckpointsOverviewController(project, dataManager)

  init {
    init()
  }

  override fun getColumnSettings(): ColumnVisibilitySettings = FlinkToolWindowSettings.getInstance().jobsColumnSettings

  override fun getRenderableColumns(): List<KProperty1<FlinkJob, *>> = FlinkJob.renderableColumns

  override fun getDataModel(): ObjectDataModel<FlinkJob> = dataManager.jobs

  /**
   * Takes a model index, not a view index; an index past the end of the list gives null instead of
   * throwing.
   */
  override fun indexToDetailId(modelIndex: Int): String? = dataManager.jobs.entries.getOrNull(modelIndex)?.jid

  override fun saveSelectedItem() {
    // No selection (row -1) stores null. Otherwise the view row is converted to a model row before
    // its jid is looked up, so a sorted table does not pick the wrong job.
    FlinkToolWindowSettings.getInstance().getOrCreateConfig(dataManager.connectionData.innerId).selectedJob =
      dataTable.selectedRow.takeIf { it >= 0 }?.let { indexToDetailId(dataTable.convertRowIndexToModel(it)) }
  }
}
