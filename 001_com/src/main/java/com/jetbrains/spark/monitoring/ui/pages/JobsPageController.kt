/*
 * Lists the jobs of one application in a table driven by the base table controller. Setting jobsId
 * to a new value makes the base class call updateDataModel, which goes through getDataModel for
 * the jobs model kept by the connection's SparkDataManager. Column visibility is stored in the
 * shared BasicTableViewSettings. Status cells show icons, and focusOnJob selects a row by its job
 * number.
 */
package com.jetbrains.spark.monitoring.ui.pages

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.monitoring.actions.OpenUrlAction
import com.jetbrains.bigdatatools.common.monitoring.data.model.ObjectDataModel
import com.jetbrains.bigdatatools.common.monitoring.table.DataTable
import com.jetbrains.bigdatatools.common.monitoring.table.extension.TableRowAutoselector
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.AbstractTableController
import com.jetbrains.bigdatatools.common.settings.ColumnVisibilitySettings
import com.jetbrains.spark.monitoring.data.JobData
import com.jetbrains.spark.monitoring.models.JobsDataId
import com.jetbrains.spark.monitoring.models.SparkDataManager
import com.jetbrains.spark.monitoring.settings.BasicTableViewSettings
import com.jetbrains.spark.monitoring.ui.table.renderers.SparkStatusIconRenderer
import kotlin.reflect.KProperty1

/**
 * The jobs of the selected application.
 */
class JobsPageController(project: Project, connectionId: String) : AbstractTableController<JobData>() {
  /**
   * Resolved once per controller; if the manager is missing, construction fails with
   * IllegalStateException.
   */
  private val dataManager = SparkDataManager.getInstance(connectionId, project) ?: error("Data Manager is not initialized")

  /**
   * Equal values return early, so reassigning the same id does not rebuild the model.
   */
  var jobsId: JobsDataId? = null
    set(value) {
      if (field == value) return
      field = value
      updateDataModel()
    }

  /**
   * Runs after dataManager and jobsId are initialized, because properties initialize in
   * declaration order.
   */
  init {
    init()
  }

  override fun getColumnSettings(): ColumnVisibilitySettings = BasicTableViewSettings.getInstance().jobsColumnSettings

  override fun getRenderableColumns(): List<KProperty1<JobData, *>> = JobData.renderableColumns

  /**
   * Null while no jobsId is set, so the table has no model until one is assigned.
   */
  override fun getDataModel(): ObjectDataModel<JobData>? = jobsId?.let { dataManager.getJobsModel(it) }

  override fun customTableInit(table: DataTable<JobData>) = installStatusRenderer(table, SparkStatusIconRenderer())

  /**
   * The extra toolbar action gets "/jobs/" while jobsId is set and null before that.
   */
  override fun getAdditionalActions(): List<AnAction> = listOf(OpenUrlAction(dataManager) { jobsId?.let { "/jobs/" } })

  /**
   * Selects the row of the job; false while the job is not listed.
   */
  fun focusOnJob(jobId: Int): Boolean = TableRowAutoselector.performSelection(dataTable, jobId.toString())
}
