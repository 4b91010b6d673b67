/*
 * Holds the Dataproc tool window's state in one application service that the platform saves to an
 * XML file: getState hands back the object itself, and loadState copies saved values onto it.
 * Column lists start with every renderable column of each table and are wrapped lazily in
 * visibility settings. Per-connection configs are created by connection id on first access.
 */
package com.jetbrains.bigdatatools.dataproc.settings

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.util.xmlb.XmlSerializerUtil
import com.jetbrains.bigdatatools.common.connection.updater.IntervalUpdateSettings
import com.jetbrains.bigdatatools.common.settings.ColumnVisibilitySettings
import com.jetbrains.bigdatatools.dataproc.model.DataprocClusterInfo
import com.jetbrains.bigdatatools.dataproc.model.DataprocClusterState
import com.jetbrains.bigdatatools.dataproc.model.DataprocVmInstanceInfo
import com.jetbrains.bigdatatools.dataproc.model.DataprocWebInterfaceInfo

/**
 * The reload interval, visible columns, cluster state filter, and per connection the selected cluster and the
 * cluster list's text filter and limit of the Dataproc tool window.
 */
@State(name = "DataprocToolWindowSettings", storages = [(Storage(file = "dataprocMonitoring.xml"))])
class DataprocToolWindowSettings : PersistentStateComponent<DataprocToolWindowSettings>, IntervalUpdateSettings {
  // Reload period in milliseconds: 30_000 is 30 seconds.
  override var dataUpdateIntervalMillis: Int = 30_000
  override var selectedConnectionId: String? = null
  override var configs: MutableMap<String, ConnectionConfig> = mutableMapOf()

  // States used by the cluster state filter; starts empty.
  var customClusterStates: MutableSet<DataprocClusterState> = mutableSetOf()

  // Names of the visible columns; at first, every renderable column of the table.
  var clustersColumns: MutableList<String> = DataprocClusterInfo.renderableColumns.map { it.name }.toMutableList()
  var vmInstanceColumns: MutableList<String> = DataprocVmInstanceInfo.renderableColumns.map { it.name }.toMutableList()
  var webInterfacesColumns: MutableList<String> = DataprocWebInterfaceInfo.getRenderableColumns().map { it.name }.toMutableList()

  // Each lazy wrapper keeps whatever list its property holds at first access, so a list assigned
  // to the property afterwards does not reach it.
  val clustersColumnSettings: ColumnVisibilitySettings by lazy { ColumnVisibilitySettings(clustersColumns) }
  val vmInstanceColumnsSettings: ColumnVisibilitySettings by lazy { ColumnVisibilitySettings(vmInstanceColumns) }
  private val webInterfacesColumnSettings: ColumnVisibilitySettings by lazy { ColumnVisibilitySettings(webInterfacesColumns) }

  // Public access to the private web interface column settings.
  fun getWebIntefracesColumnsSettings(): ColumnVisibilitySettings = webInterfacesColumnSettings

  // getOrPut adds a default config (empty selection, empty filter, limit 100) the first time an id
  // is asked for, so the map gains an entry for each connection id seen.
  fun getOrCreateConfig(connectionId: String): ConnectionConfig = configs.getOrPut(connectionId) { ConnectionConfig() }

  // Goes through getOrCreateConfig, so saving for an unseen connection id creates that id's config
  // first.
  fun saveSelectedCluster(connectionId: String, clusterId: String) {
    getOrCreateConfig(connectionId).selectedCluster = clusterId
  }

  // Returns this object itself, so the platform saves the live settings.
  override fun getState(): DataprocToolWindowSettings = this

  override fun loadState(state: DataprocToolWindowSettings) {
    // copyBean writes each saved value onto this instance, which stays the one the service hands
    // out.
    XmlSerializerUtil.copyBean(state, this)
  }

  /**
   * What one connection's cluster list keeps: the selected cluster, the text filter and the limit.
   */
  class ConnectionConfig {
    /**
     * Empty until a cluster is saved through saveSelectedCluster.
     */
    var selectedCluster: String = ""
    var clusterFilter: String = ""
    /**
     * Cluster list limit, 100 by default.
     */
    var clusterLimit: Int = 100
  }

  companion object {
    /**
     * Application-level service: one instance for all projects.
     */
    fun getInstance(): DataprocToolWindowSettings = ApplicationManager.getApplication().getService(DataprocToolWindowSettings::class.java)
  }
}
