/*
 * Lists an application's executors in a table that is keyed by a plain string detailsId. Assigning
 * a different id wraps it in ExecutorsDataId, and getDataModel then fetches the model from the
 * connection's SparkDataManager. Columns come from ExecutorSummary.renderableColumns, and their
 * visibility comes from the shared settings.
 */
package com.jetbrains.spark.monitoring.ui.pages

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.monitoring.actions.OpenUrlAction
import com.jetbrains.bigdatatools.common.monitoring.data.model.ObjectDataModel
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.AbstractTableController
import com.jetbrains.bigdatatools.common.settings.ColumnVisibilitySettings
import com.jetbrains.spark.monitoring.data.ExecutorSummary
import com.jetbrains.spark.monitoring.models.ExecutorsDataId
import com.jetbrains.spark.monitoring.models.SparkDataManager
import com.jetbrains.spark.monitoring.settings.BasicTableViewSettings
import kotlin.reflect.KProperty1

/**
 * The executors (and the driver) of the selected application, the removed ones too.
 */
class SparkExecutorsController(project: Project, connectionId: String) : AbstractTableController<ExecutorSummary>() {
  /**
   * Fails with IllegalStateException at construction if the connection has no data manager.
   */
  private val dataManager = SparkDataManager.getInstance(connectionId, project) ?: error("Data Manager is not initialized")

  /**
   * Assigning the current value is ignored; any other value, null included, triggers
   * updateDataModel.
   */
  var detailsId: String? = null
    set(value) {
      if (field == value) return
      field = value
      updateDataModel()
    }

  /**
   * Comes after the fields above so that they are assigned before init() runs.
   */
  init {
    init()
  }

  override fun getColumnSettings(): ColumnVisibilitySettings = BasicTableViewSettings.getInstance().executorsColumnSettings

  override fun getRenderableColumns(): List<KProperty1<ExecutorSummary, *>> = ExecutorSummary.renderableColumns

  /**
   * Builds a fresh ExecutorsDataId from the string on each call; a null id gives no model.
   */
  override fun getDataModel(): ObjectDataModel<ExecutorSummary>? = detailsId?.let { dataManager.getExecutorsModel(ExecutorsDataId(it)) }

  /**
   * The action's path is "/executors/" only while detailsId is non-null.
   */
  override fun getAdditionalActions(): List<AnAction> = listOf(OpenUrlAction(dataManager) { detailsId?.let { "/executors/" } })
}
