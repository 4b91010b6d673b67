/*
 * Application-wide settings of the Flink tool window, saved by the platform to
 * flinkMonitoring.xml. getState hands back this object, and loadState copies the saved bean's
 * properties into it. The three column lists start as the property names of each model's
 * renderableColumns and back the lazy ColumnVisibilitySettings. Per-connection choices live in
 * configs, keyed by connection id.
 */
package com.jetbrains.bigdatatools.flink.toolwindow.config

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.util.xmlb.XmlSerializerUtil
import com.jetbrains.bigdatatools.common.connection.updater.IntervalUpdateSettings
import com.jetbrains.bigdatatools.common.settings.ColumnVisibilitySettings
import com.jetbrains.bigdatatools.flink.model.FlinkJar
import com.jetbrains.bigdatatools.flink.model.FlinkJob
import com.jetbrains.bigdatatools.flink.model.FlinkTaskManager

/**
 * The reload interval, visible columns and per-connection choices of the Flink tool window.
 */
@State(name = "FlinkToolWindowSettings", storages = [(Storage(file = "flinkMonitoring.xml"))])
class FlinkToolWindowSettings : PersistentStateComponent<FlinkToolWindowSettings>, IntervalUpdateSettings {
  // 30 seconds between reloads by default.
  override var dataUpdateIntervalMillis: Int = 30_000
  override var selectedConnectionId: String? = null
  override var configs: MutableMap<String, FlinkConfig> = mutableMapOf()

  // Property names, e.g. name, state, started, duration and jid for jobs.
  var jobsColumns: MutableList<String> = FlinkJob.renderableColumns.map { it.name }.toMutableList()
  var taskManagersColumns: MutableList<String> = FlinkTaskManager.renderableColumns.map { it.name }.toMutableList()
  var jarsColumns: MutableList<String> = FlinkJar.renderableColumns.map { it.name }.toMutableList()

  // Created on first access from the list that jobsColumns holds at that moment.
  val jobsColumnSettings: ColumnVisibilitySettings by lazy { ColumnVisibilitySettings(jobsColumns) }
  val taskManagersColumnSettings: ColumnVisibilitySettings by lazy { ColumnVisibilitySettings(taskManagersColumns) }
  val jarsColumnSettings: ColumnVisibilitySettings by lazy { ColumnVisibilitySettings(jarsColumns) }

  // Returns the stored config for the id, adding and keeping an empty FlinkConfig the first time
  // an id is seen.
  fun getOrCreateConfig(connectionId: String): FlinkConfig = configs.getOrPut(connectionId) { FlinkConfig() }

  override fun getState(): FlinkToolWindowSettings = this

  override fun loadState(state: FlinkToolWindowSettings) {
    XmlSerializerUtil.copyBean(state, this)
  }

  companion object {
    fun getInstance(): FlinkToolWindowSettings = ApplicationManager.getApplication().getService(FlinkToolWindowSettings::class.java)
  }
}
