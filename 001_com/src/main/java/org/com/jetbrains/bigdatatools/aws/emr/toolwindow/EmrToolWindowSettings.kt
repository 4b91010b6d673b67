/*
 * Keeps the EMR tool window's state as an application service that the platform saves to
 * emrMonitoring.xml. The public mutable properties are the saved fields. getState returns this
 * instance itself, so changes made by any caller are what gets saved, and loadState copies a
 * loaded instance into it. Each column list starts with all renderable columns of its model and is
 * wrapped lazily in a ColumnVisibilitySettings.
 */
package org.com.jetbrains.bigdatatools.aws.emr.toolwindow

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.util.xmlb.XmlSerializerUtil
import com.jetbrains.bigdatatools.common.connection.updater.IntervalUpdateSettings
import com.jetbrains.bigdatatools.common.settings.ColumnVisibilitySettings
import org.com.jetbrains.bigdatatools.aws.emr.model.EmrClusterAppInfo
import org.com.jetbrains.bigdatatools.aws.emr.model.EmrClusterInfo
import org.com.jetbrains.bigdatatools.aws.emr.model.EmrClusterInstanceInfo
import org.com.jetbrains.bigdatatools.aws.emr.model.EmrClusterStepInfo

/**
 * The reload interval, visible columns and selected cluster per connection of the EMR tool window.
 */
@State(name = "EmrToolWindowSettings", storages = [(Storage(file = "emrMonitoring.xml"))])
class EmrToolWindowSettings : PersistentStateComponent<EmrToolWindowSettings>, IntervalUpdateSettings {
  // 30,000 ms, that is, a reload every 30 seconds.
  override var dataUpdateIntervalMillis: Int = 30_000
  override var selectedConnectionId: String? = null
  override var configs: MutableMap<String, String> = mutableMapOf()

  var clustersColumns: MutableList<String> = EmrClusterInfo.renderableColumns.map { it.name }.toMutableList()
  var instancesColumns: MutableList<String> = EmrClusterInstanceInfo.renderableColumns.map { it.name }.toMutableList()
  var applicationsColumns: MutableList<String> = EmrClusterAppInfo.renderableColumns.map { it.name }.toMutableList()
  var stepsColumns: MutableList<String> = EmrClusterStepInfo.renderableColumns.map { it.name }.toMutableList()

  // Each wrapper is created on first access from whatever list the field holds at that moment, for
  // example the list copied in by loadState if the state was loaded first.
  val clustersColumnSettings: ColumnVisibilitySettings by lazy { ColumnVisibilitySettings(clustersColumns) }
  val instancesColumnSettings: ColumnVisibilitySettings by lazy { ColumnVisibilitySettings(instancesColumns) }
  val applicationsColumnSettings: ColumnVisibilitySettings by lazy { ColumnVisibilitySettings(applicationsColumns) }
  val stepsColumnSettings: ColumnVisibilitySettings by lazy { ColumnVisibilitySettings(stepsColumns) }

  /**
   * The selected cluster of each connection, by connection id.
   */
  fun saveSelectedCluster(connectionId: String, clusterId: String) {
    // Replaces any cluster saved earlier for the same connection. configs is the map declared by
    // IntervalUpdateSettings and is saved with the other fields.
    configs[connectionId] = clusterId
  }

  override fun getState(): EmrToolWindowSettings = this

  override fun loadState(state: EmrToolWindowSettings) {
    // The loaded bean's properties are copied onto this object, so callers that already hold the
    // service keep the same instance.
    XmlSerializerUtil.copyBean(state, this)
  }

  companion object {
    fun getInstance(): EmrToolWindowSettings = ApplicationManager.getApplication().getService(EmrToolWindowSettings::class.java)
  }
}
