/*
 * Lists the cached RDDs of one application in a table controlled by the base table class. A new
 * storagesId triggers updateDataModel, which fetches the storages model from the connection's
 * SparkDataManager through getDataModel. Column visibility is taken from storagesColumnSettings in
 * the shared view settings.
 */
package com.jetbrains.spark.monitoring.ui.pages

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.monitoring.actions.OpenUrlAction
import com.jetbrains.bigdatatools.common.monitoring.data.model.ObjectDataModel
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.AbstractTableController
import com.jetbrains.bigdatatools.common.settings.ColumnVisibilitySettings
import com.jetbrains.spark.monitoring.data.RDDStorageInfo
import com.jetbrains.spark.monitoring.models.SparkDataManager
import com.jetbrains.spark.monitoring.models.StoragesDataId
import com.jetbrains.spark.monitoring.settings.BasicTableViewSettings
import kotlin.reflect.KProperty1

/**
 * The cached RDDs of the selected application.
 */
class StoragePageController(project: Project, connectionId: String) : AbstractTableController<RDDStorageInfo>() {
  /**
   * Throws IllegalStateException at construction if this connection has no data manager.
   */
  private val dataManager = SparkDataManager.getInstance(connectionId, project) ?: error("Data Manager is not initialized")

  /**
   * Setting the same value is a no-op; any change reloads the table model.
   */
  var storagesId: StoragesDataId? = null
    set(value) {
      if (field == value) return
      field = value
      updateDataModel()
    }

  /**
   * Runs after the fields above are assigned, because of the declaration order.
   */
  init {
    init()
  }

  override fun getColumnSettings(): ColumnVisibilitySettings = BasicTableViewSettings.getInstance().storagesColumnSettings

  override fun getRenderableColumns(): List<KProperty1<RDDStorageInfo, *>> = RDDStorageInfo.renderableColumns

  /**
   * Returns null, and so no model, while storagesId is unset.
   */
  override fun getDataModel(): ObjectDataModel<RDDStorageInfo>? = storagesId?.let { dataManager.getStoragesModel(it) }

  /**
   * The open-URL action receives "/storage/" only once storagesId is set.
   */
  override fun getAdditionalActions(): List<AnAction> = listOf(OpenUrlAction(dataManager) { storagesId?.let { "/storage/" } })
}
