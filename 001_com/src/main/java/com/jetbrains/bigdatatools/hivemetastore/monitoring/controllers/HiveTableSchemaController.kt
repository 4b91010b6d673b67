/*
 * Supplies the schema detail table for the currently selected Hive table, using the schema column
 * settings and HiveSchemaInfo's renderable columns with no column filter, and loading rows for the
 * selected table through the data manager.
 */
package com.jetbrains.bigdatatools.hivemetastore.monitoring.controllers

import com.jetbrains.bigdatatools.common.monitoring.data.model.ObjectDataModel
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.DetailsTableMonitoringController
import com.jetbrains.bigdatatools.common.settings.ColumnVisibilitySettings
import com.jetbrains.bigdatatools.hivemetastore.client.HiveDataManager
import com.jetbrains.bigdatatools.hivemetastore.monitoring.models.HiveSchemaInfo
import com.jetbrains.bigdatatools.hivemetastore.monitoring.models.TableId
import com.jetbrains.bigdatatools.hivemetastore.settings.HiveToolWindowSettings
import kotlin.reflect.KProperty1

class HiveTableSchemaController(private val dataManager: HiveDataManager) : DetailsTableMonitoringController<HiveSchemaInfo>() {
  init {
    // Runs after the primary constructor has assigned dataManager.
    init()
  }

  override fun getColumnSettings(): ColumnVisibilitySettings = HiveToolWindowSettings.getInstance().schemaSettings

  override fun getRenderableColumns(): List<KProperty1<HiveSchemaInfo, *>> = HiveSchemaInfo.renderableColumns

  override fun showColumnFilter(): Boolean = false

  override fun getDataModel(): ObjectDataModel<HiveSchemaInfo>? {
    // With no selection, or when fromString yields null, there is no data model and null is
    // returned.
    val id = selectedId?.let { TableId.fromString(it) } ?: return null

    return dataManager.getSchemaModel(id)
  }
}
