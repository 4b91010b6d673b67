/*
 * Application-level persistent settings for the Hive tool window, saved in
 * hiveMetastoreMonitoring.xml. `getState` hands the platform this object itself, and `loadState`
 * copies the loaded bean's properties onto it.
 */
package com.jetbrains.bigdatatools.hivemetastore.settings

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.util.xmlb.XmlSerializerUtil
import com.jetbrains.bigdatatools.common.connection.updater.IntervalUpdateSettings
import com.jetbrains.bigdatatools.common.settings.ColumnVisibilitySettings
import com.jetbrains.bigdatatools.hivemetastore.monitoring.models.HiveSchemaInfo

@State(name = "HiveToolWindowSettings", storages = [(Storage(file = "hiveMetastoreMonitoring.xml"))])
class HiveToolWindowSettings : PersistentStateComponent<HiveToolWindowSettings>, IntervalUpdateSettings {
  // The default refresh interval is 30 seconds.
  override var dataUpdateIntervalMillis: Int = 30_000
  override var selectedConnectionId: String? = null
  override val configs: Map<String, Any?> = emptyMap()

  // By default every renderable column is listed, by property name: name, type, partitionKey,
  // comment.
  var schemaColumns: MutableList<String> = HiveSchemaInfo.renderableColumns.map { it.name }.toMutableList()

  // Built from whatever list `schemaColumns` holds at first access. `loadState` has to run before
  // that for stored columns to take effect, since `copyBean` replaces the list afterwards.
  val schemaSettings: ColumnVisibilitySettings by lazy { ColumnVisibilitySettings(schemaColumns) }

  override fun getState(): HiveToolWindowSettings = this

  override fun loadState(state: HiveToolWindowSettings) {
    XmlSerializerUtil.copyBean(state, this)
  }

  companion object {
    /**
     * Returns the single application-wide service instance.
     */
    fun getInstance(): HiveToolWindowSettings = ApplicationManager.getApplication().getService(HiveToolWindowSettings::class.java)
  }
}
