/*
 * Persists the Spark monitoring UI state at application level: a refresh interval, the selected
 * connection, the status filter, the visible columns of each table and a SparkConfig per
 * connection id. Each column list starts as the property names of a data class's renderableColumns
 * and gets a ColumnVisibilitySettings built lazily on that list. Per-connection values are read
 * through a default that is never stored and written through an entry created on demand, so reads
 * never add to configs.
 */
package com.jetbrains.spark.monitoring.settings

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.project.Project
import com.intellij.util.xmlb.XmlSerializerUtil
import com.jetbrains.bigdatatools.common.connection.updater.IntervalUpdateSettings
import com.jetbrains.bigdatatools.common.settings.ColumnVisibilitySettings
import com.jetbrains.bigdatatools.common.ui.filter.DateFilterType
import com.jetbrains.spark.monitoring.data.ApplicationStatus
import com.jetbrains.spark.monitoring.data.ExecutorSummary
import com.jetbrains.spark.monitoring.data.JobData
import com.jetbrains.spark.monitoring.data.PresentableApplicationInfo
import com.jetbrains.spark.monitoring.data.RDDStorageInfo
import com.jetbrains.spark.monitoring.data.SqlInfo
import com.jetbrains.spark.monitoring.data.StageData
import com.jetbrains.spark.monitoring.data.TaskData

/**
 * The filters, visible columns and layout of the Spark monitoring pages, per connection where it differs.
 */
class SparkConfig {
  /**
   * The default application count is 20; the start and finish bounds below are nullable Longs,
   * each paired with a DateFilterType that starts as ALL.
   */
  var applicationsLimit: Int = 20
  var applicationStartedPeriodType: DateFilterType = DateFilterType.ALL
  var applicationsStartedBegin: Long? = null
  var applicationsStartedEnd: Long? = null
  var applicationFinishedPeriodType: DateFilterType = DateFilterType.ALL
  var applicationsFinishedBegin: Long? = null
  var applicationsFinishedEnd: Long? = null
  var selectedPage: String? = null
  var selectedApplicationId: String? = null
  var applicationsExpanded: Boolean = true
  var applicationsSplitterProportion: Float = 0.4f
}

@State(name = "SparkMonitoringSettings", storages = [(Storage(file = "sparkMonitoring.xml"))])
class BasicTableViewSettings : PersistentStateComponent<BasicTableViewSettings>, IntervalUpdateSettings {
  // 30_000 ms gives a 30-second refresh.
  override var dataUpdateIntervalMillis: Int = 30_000
  override var selectedConnectionId: String? = null
  // Keyed by connection id; besides loadState, only getOrCreateSparkConfig adds entries.
  override var configs: MutableMap<String, SparkConfig> = mutableMapOf()

  // Both statuses are selected by default.
  var applicationsStatuses: MutableSet<ApplicationStatus> = mutableSetOf(ApplicationStatus.RUNNING, ApplicationStatus.COMPLETE)

  // Each list starts as the names of renderableColumns in display order; for example, the first
  // applications column is "id".
  var applicationsColumns: MutableList<String> = PresentableApplicationInfo.renderableColumns.map { it.name }.toMutableList()
  var jobsColumns: MutableList<String> = JobData.renderableColumns.map { it.name }.toMutableList()
  var stagesColumns: MutableList<String> = StageData.renderableColumns.map { it.name }.toMutableList()
  var tasksColumns: MutableList<String> = TaskData.renderableColumns.map { it.name }.toMutableList()
  var executorsColumns: MutableList<String> = ExecutorSummary.renderableColumns.map { it.name }.toMutableList()
  var storagesColumns: MutableList<String> = RDDStorageInfo.renderableColumns.map { it.name }.toMutableList()
  var sqlColumns: MutableList<String> = SqlInfo.renderableColumns.map { it.name }.toMutableList()

  // Each of these is created on first access from the list held at that moment, and it keeps that
  // list reference even if the var is later reassigned.
  val applicationsColumnSettings: ColumnVisibilitySettings by lazy { ColumnVisibilitySettings(applicationsColumns) }
  val jobsColumnSettings: ColumnVisibilitySettings by lazy { ColumnVisibilitySettings(jobsColumns) }
  val stagesColumnSettings: ColumnVisibilitySettings by lazy { ColumnVisibilitySettings(stagesColumns) }
  val tasksColumnSettings: ColumnVisibilitySettings by lazy { ColumnVisibilitySettings(tasksColumns) }
  val executorsColumnSettings: ColumnVisibilitySettings by lazy { ColumnVisibilitySettings(executorsColumns) }
  val storagesColumnSettings: ColumnVisibilitySettings by lazy { ColumnVisibilitySettings(storagesColumns) }
  val sqlColumnSettings: ColumnVisibilitySettings by lazy { ColumnVisibilitySettings(sqlColumns) }

  /**
   * The statuses of the applications to list; never empty.
   */
  fun getApplicationStatuses(): MutableSet<ApplicationStatus> = applicationsStatuses

  // For an unknown id this returns a new SparkConfig that is not put into configs, so changes to
  // it are lost; the setters use getOrCreateSparkConfig instead.
  fun getSparkConfigOrDefault(connectionId: String): SparkConfig = configs[connectionId] ?: SparkConfig()

  // Stores a new SparkConfig for an unknown id so that later writes persist.
  fun getOrCreateSparkConfig(connectionId: String): SparkConfig = configs.getOrPut(connectionId) { SparkConfig() }

  // Reads never create an entry; an unknown id gives 0.4.
  fun getApplicationsSplitterProportion(connectionId: String): Float = getSparkConfigOrDefault(connectionId).applicationsSplitterProportion

  fun setApplicationsSplitterProportion(connectionId: String, proportion: Float) {
    getOrCreateSparkConfig(connectionId).applicationsSplitterProportion = proportion
  }

  // An unknown id gives true.
  fun isApplicationsExpanded(connectionId: String): Boolean = getSparkConfigOrDefault(connectionId).applicationsExpanded

  fun setApplicationsExpanded(project: Project, connectionId: String, expanded: Boolean) {
    getOrCreateSparkConfig(connectionId).applicationsExpanded = expanded
  }

  fun setSelectedPage(project: Project, connectionId: String, page: String) {
    getOrCreateSparkConfig(connectionId).selectedPage = page
  }

  // An unknown id gives null.
  fun getSelectedApplicationId(connectionId: String): String? = getSparkConfigOrDefault(connectionId).selectedApplicationId

  fun setSelectedApplicationId(connectionId: String, applicationId: String) {
    getOrCreateSparkConfig(connectionId).selectedApplicationId = applicationId
  }

  // The component is its own state, so its public properties are what gets saved.
  override fun getState(): BasicTableViewSettings = this

  // Copies the loaded bean's properties into this instance rather than replacing it, so existing
  // references to the service stay valid.
  override fun loadState(state: BasicTableViewSettings) {
    XmlSerializerUtil.copyBean(state, this)
  }

  companion object {
    /**
     * Looks up an application-level service, so one instance serves all projects.
     */
    fun getInstance(): BasicTableViewSettings = ApplicationManager.getApplication().getService(BasicTableViewSettings::class.java)
  }
}
