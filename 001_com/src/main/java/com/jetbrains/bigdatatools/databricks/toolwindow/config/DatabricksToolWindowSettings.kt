/*
 * Application-level persistent settings for the Databricks tool window, stored in databricks.xml
 * through the platform's state component mechanism. They hold the selected connection, the data
 * update interval, default column lists for the clusters, pools, job runs and jobs tables, and a
 * map from connection id to DatabricksClusterConfig. Tab selection reads and writes both go
 * through getOrCreateSparkConfig, so touching a connection that has no entry yet stores a new
 * config with the default tab. getState hands the platform this same object, and loadState copies
 * a loaded bean's properties back onto it.
 */
package com.jetbrains.bigdatatools.databricks.toolwindow.config

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.util.xmlb.XmlSerializerUtil
import com.jetbrains.bigdatatools.common.connection.updater.IntervalUpdateSettings
import com.jetbrains.bigdatatools.common.settings.ColumnVisibilitySettings
import com.jetbrains.bigdatatools.databricks.toolwindow.controllers.ConnectionPageController

@State(name = "DatabricksSettings", storages = [(Storage(file = "databricks.xml"))])
class DatabricksToolWindowSettings : PersistentStateComponent<DatabricksToolWindowSettings>, IntervalUpdateSettings {
  companion object {
    /**
     * Resolved from the application rather than a project, so every project sees the same settings
     * instance.
     */
    fun getInstance(): DatabricksToolWindowSettings = ApplicationManager.getApplication().getService(DatabricksToolWindowSettings::class.java)
  }

  override var selectedConnectionId: String? = null

  private var clustersTableColumns: MutableList<String> = mutableListOf(
    "name",
    "source",
    "state",
    "runtime",
    "nodes",
    "driver",
    "worker",
    "creator")
  // Built from the list declared just above; Kotlin runs property initializers in declaration
  // order, so the list must stay above this line.
  private val clustersColumnSettings = ColumnVisibilitySettings(clustersTableColumns)

  private var poolsTableColumns: MutableList<String> = mutableListOf(
    "name",
    "instanceType",
    "minIdle",
    "maxCapacity",
    "idleInstances",
    "usedInstances")
  private val poolsColumnSettings = ColumnVisibilitySettings(poolsTableColumns)

  private var jobRunsTableColumns: MutableList<String> = mutableListOf(
    "run",
    "runId",
    "startTime",
    "launched",
    "duration",
    "status",
    "url",
    "stateMessage")
  private val jobRunsColumnSettings = ColumnVisibilitySettings(jobRunsTableColumns)

  private var jobsTableColumns: MutableList<String> = mutableListOf(
    "name",
    "jobId",
    "createdBy",
    "task",
    "cluster",
    "schedule",
    "lastRun")
  private val jobsColumnSettings = ColumnVisibilitySettings(jobsTableColumns)

  fun getClustersColumnSettings() = clustersColumnSettings
  fun getPoolsColumnSettings() = poolsColumnSettings
  fun getJobRunsColumnSettings() = jobRunsColumnSettings
  fun getJobsColumnSettings() = jobsColumnSettings

  // Keyed by connection id; entries are added lazily by getOrCreateSparkConfig, not when a
  // connection is created.
  override var configs: MutableMap<String, DatabricksClusterConfig> = mutableMapOf()

  // Defaults to 30_000 ms, which is 30 seconds between data updates.
  override var dataUpdateIntervalMillis: Int = 30_000

  // Reading has a side effect: an unknown connection id gets a new config stored and the result is
  // CLUSTERS.
  fun getSelectedClusterTab(connectionId: String): ConnectionPageController.ControllerType {
    return getOrCreateSparkConfig(connectionId).selectedTabType
  }

  fun setSelectedClusterTab(connectionId: String, selectedTabType: ConnectionPageController.ControllerType) {
    getOrCreateSparkConfig(connectionId).selectedTabType = selectedTabType
  }

  // On a miss, it creates a config and puts it in configs before returning it, so later reads and
  // writes for that id use the same object.
  private fun getOrCreateSparkConfig(connectionId: String): DatabricksClusterConfig {
    var config = configs[connectionId]
    if (config == null) {
      config = DatabricksClusterConfig()
      configs[connectionId] = config
    }
    return config
  }

  // Returns itself rather than a copy, so the platform serializes the live fields.
  override fun getState(): DatabricksToolWindowSettings = this

  // Copies the deserialized values onto this instance, so code already holding the service sees
  // the loaded settings.
  override fun loadState(state: DatabricksToolWindowSettings) {
    XmlSerializerUtil.copyBean(state, this)
  }
}
