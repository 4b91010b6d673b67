/*
 * Shows the SQL queries of one application in a status-iconed table. Setting sqlId to a different
 * value triggers updateDataModel, which asks getDataModel for the SQL model of the connection's
 * SparkDataManager. The table's status column is drawn by SqlStatusIconRenderer rather than the
 * renderer the other pages use, and column visibility lives in sqlColumnSettings.
 */
package com.jetbrains.spark.monitoring.ui.pages

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.monitoring.actions.OpenUrlAction
import com.jetbrains.bigdatatools.common.monitoring.data.model.ObjectDataModel
import com.jetbrains.bigdatatools.common.monitoring.table.DataTable
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.AbstractTableController
import com.jetbrains.bigdatatools.common.settings.ColumnVisibilitySettings
import com.jetbrains.spark.monitoring.data.SqlInfo
import com.jetbrains.spark.monitoring.models.SparkDataManager
import com.jetbrains.spark.monitoring.models.SqlDataId
import com.jetbrains.spark.monitoring.settings.BasicTableViewSettings
import com.jetbrains.spark.monitoring.ui.table.renderers.SqlStatusIconRenderer
import kotlin.reflect.KProperty1

/**
 * The SQL queries of the selected application.
 */
class SqlPageController(project: Project, connectionId: String) : AbstractTableController<SqlInfo>() {
  /**
   * Throws IllegalStateException during construction when no data manager is registered for this
   * connection.
   */
  private val dataManager = SparkDataManager.getInstance(connectionId, project) ?: error("Data Manager is not initialized")

  /**
   * An equal id returns before updateDataModel, so the model is only rebuilt on a real change.
   */
  var sqlId: SqlDataId? = null
    set(value) {
      if (field == value) return
      field = value
      updateDataModel()
    }

  /**
   * Declared after dataManager and sqlId so both hold their values when init() runs.
   */
  init {
    init()
  }

  override fun getColumnSettings(): ColumnVisibilitySettings = BasicTableViewSettings.getInstance().sqlColumnSettings

  override fun getRenderableColumns(): List<KProperty1<SqlInfo, *>> = SqlInfo.renderableColumns

  /**
   * Null until sqlId is set.
   */
  override fun getDataModel(): ObjectDataModel<SqlInfo>? = sqlId?.let { dataManager.getSqlModel(it) }

  /**
   * Installs the SQL-specific status icon renderer on the "status" column, if the table has one.
   */
  override fun customTableInit(table: DataTable<SqlInfo>) = installStatusRenderer(table, SqlStatusIconRenderer())

  /**
   * Supplies "/SQL/" to the open-URL action while sqlId is set, and null otherwise.
   */
  override fun getAdditionalActions(): List<AnAction> = listOf(OpenUrlAction(dataManager) { sqlId?.let { "/SQL/" } })
}
