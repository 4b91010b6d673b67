/*
 * Application-wide settings of the Glue tool window, saved to glueMonitoring.xml: the reload
 * interval, the selected connection and which schema columns show. loadState copies the saved bean
 * into this instance, and configs holds no per-connection entries.
 */
package com.jetbrains.bigdatatools.glue.settings

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.util.xmlb.XmlSerializerUtil
import com.jetbrains.bigdatatools.common.connection.updater.IntervalUpdateSettings
import com.jetbrains.bigdatatools.common.settings.ColumnVisibilitySettings
import com.jetbrains.bigdatatools.glue.monitoring.models.GlueColumnInfo

@State(name = "GlueToolWindowSettings", storages = [(Storage(file = "glueMonitoring.xml"))])
class GlueToolWindowSettings : PersistentStateComponent<GlueToolWindowSettings>, IntervalUpdateSettings {
  override var dataUpdateIntervalMillis: Int = 30_000
  override var selectedConnectionId: String? = null
  override val configs: Map<String, Any?> = emptyMap()

  // Defaults to name, type, partitionKey and comment, the property names of
  // GlueColumnInfo.renderableColumns.
  var schemaColumns: MutableList<String> = GlueColumnInfo.renderableColumns.map { it.name }.toMutableList()

  // Built from schemaColumns on first access.
  val schemaSettings: ColumnVisibilitySettings by lazy { ColumnVisibilitySettings(schemaColumns) }

  override fun getState(): GlueToolWindowSettings = this

  override fun loadState(state: GlueToolWindowSettings) {
    XmlSerializerUtil.copyBean(state, this)
  }

  companion object {
    fun getInstance(): GlueToolWindowSettings = ApplicationManager.getApplication().getService(GlueToolWindowSettings::class.java)
  }
}
