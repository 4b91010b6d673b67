/*
 * Acts as its own persisted state: the platform stores the public properties in
 * hadoopMonitoring.xml, and a single application-level service instance holds them.
 */
package com.jetbrains.hadoop.monitoring.toolwindow

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.util.xmlb.XmlSerializerUtil
import com.jetbrains.bigdatatools.common.connection.updater.IntervalUpdateSettings

/**
 * The reload interval and the selected connection of the Hadoop tool window.
 */
@State(name = "HadoopToolWindowSettings", storages = [(Storage(file = "hadoopMonitoring.xml"))])
class HadoopToolWindowSettings : PersistentStateComponent<HadoopToolWindowSettings>, IntervalUpdateSettings {
  // In milliseconds: 30_000 means a reload every 30 seconds.
  override var dataUpdateIntervalMillis: Int = 30_000
  override var selectedConnectionId: String? = null
  // No per-connection configs are kept; the map is always empty.
  override val configs: Map<String, Any?> = emptyMap()

  override fun getState(): HadoopToolWindowSettings = this

  override fun loadState(state: HadoopToolWindowSettings) {
    // Copies the loaded values onto this instance rather than replacing it, so any instance
    // obtained from getInstance sees them.
    XmlSerializerUtil.copyBean(state, this)
  }

  companion object {
    fun getInstance(): HadoopToolWindowSettings = ApplicationManager.getApplication().getService(HadoopToolWindowSettings::class.java)
  }
}
