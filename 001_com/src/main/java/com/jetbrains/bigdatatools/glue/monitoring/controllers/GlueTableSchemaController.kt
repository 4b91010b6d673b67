/*
 * Builds the schema view for a selected Glue table. The selected id string is parsed into a
 * TableId, and the data manager's schema model for that table is returned, using GlueColumnInfo
 * columns and the tool window's schema visibility settings.
 */
package com.jetbrains.bigdatatools.glue.monitoring.controllers

import com.jetbrains.bigdatatools.common.monitoring.data.model.ObjectDataModel
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.DetailsTableMonitoringController
import com.jetbrains.bigdatatools.common.settings.ColumnVisibilitySettings
import com.jetbrains.bigdatatools.glue.client.GlueDataManager
import com.jetbrains.bigdatatools.glue.monitoring.models.GlueColumnInfo
import com.jetbrains.bigdatatools.glue.monitoring.models.TableId
import com.jetbrains.bigdatatools.glue.settings.GlueToolWindowSettings
import kotlin.reflect.KProperty1

class GlueTableSchemaController(private val dataManager: GlueDataManager) : DetailsTableMonitoringController<GlueColumnInfo>() {
  init {
    // Runs in the init block, after dataManager is assigned.
    init()
  }

  override fun getColumnSettings(): ColumnVisibilitySettings = GlueToolWindowSettings.getInstance().schemaSettings

  override fun getRenderableColumns(): List<KProperty1<GlueColumnInfo, *>> = GlueColumnInfo.renderableColumns

  override fun showColumnFilter() = false

  /**
   * Returns null when nothing is selected or when the selection doesn't parse as a TableId.
   */
  override fun getDataModel(): ObjectDataModel<GlueColumnInfo>? {
    val selectedId = selectedId ?: return null
    val tableId = TableId.fromString(selectedId) ?: return null
    return dataManager.getSchemaModel(tableId)
  }
}
