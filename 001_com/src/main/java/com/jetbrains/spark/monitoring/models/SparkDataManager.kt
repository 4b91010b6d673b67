/*
 * Keeps one data model per kind of Spark data for a connection, and updaters refresh those models.
 * Pages ask for a model by a DataId, and model() creates it on first use, registers it with
 * Disposer under the manager and adds an updater that reloads it through the client. Stage subsets
 * and task summaries are built over a base model that is fetched the same way. Invalidated models
 * leave the map, so the next request builds a fresh one.
 */
package com.jetbrains.spark.monitoring.models

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.common.monitoring.data.MonitoringDataManager
import com.jetbrains.bigdatatools.common.monitoring.data.model.DataModel
import com.jetbrains.bigdatatools.common.monitoring.data.model.FieldsDataModel
import com.jetbrains.bigdatatools.common.monitoring.data.model.ObjectDataModel
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.FieldsGroupModel
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.FieldsModelGroup
import com.jetbrains.bigdatatools.common.rfs.driver.manager.DriverManager
import com.jetbrains.spark.monitoring.client.SparkMonitoringClient
import com.jetbrains.spark.monitoring.data.ApplicationEnvironmentInfo
import com.jetbrains.spark.monitoring.data.RuntimeInfo
import com.jetbrains.spark.monitoring.data.StageData
import com.jetbrains.spark.monitoring.rfs.driver.SparkMonitoringDriver
import com.jetbrains.spark.monitoring.settings.BasicTableViewSettings
import com.jetbrains.spark.monitoring.settings.SparkConnectionData
import com.jetbrains.spark.monitoring.util.SMMessagesBundle
import com.jetbrains.spark.monitoring.util.loadFilters
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.ConcurrentHashMap

/**
 * Reads the string as epoch milliseconds and formats the day in the default time zone: "0" gives
 * 1970-01-01 under UTC, and a non-numeric string makes toLong throw NumberFormatException.
 */
fun String.toSparkDateFormat():String{
  val date = Date(this.toLong())
  val dateFormat = SimpleDateFormat("yyyy-MM-dd")
  return  dateFormat.format(date)
}

/**
 * The data of one Spark connection: the applications and, per application, the models its pages show. Models
 * nobody has looked at for a while are dropped.
 */
class SparkDataManager(val connectionData: SparkConnectionData, project: Project?)
  : MonitoringDataManager(project, BasicTableViewSettings.getInstance()) {
  override val client = SparkMonitoringClient(project, connectionData)

  val applications = ApplicationsData()

  /**
   * Keys are value-equal data classes, so repeated requests with equal ids reuse one model; each
   * id type must always hold the model type its getter casts to.
   */
  private val models = ConcurrentHashMap<DataId, DataModel<*>>()

  init {
    // Filters are loaded for this connection's innerId before the updater is added, so the
    // updater's fetch passes them to getApplications.
    applications.filters.loadFilters(connectionData.innerId)
    init()
    addDataModelUpdater(applications, SMMessagesBundle.message("error.load.applications")) {
      applications.setData(client.getApplications(applications.filters))
    }
  }

  fun getJobsModel(id: JobsDataId): JobsData = model(id, ::JobsData) { client.getJobs(id.applicationId) }

  /**
   * All stages of the application, or only those of stageIds (the stages of a job).
   */
  fun getStagesModel(id: StagesDataId): ObjectDataModel<StageData> {
    // A null stageIds returns the application-wide model. Otherwise a FilteredDataModel is built
    // over that model: StagesDataId("a", listOf("2","5")) filters the StagesDataId("a") model to
    // the stages with ids 2 and 5, and it gets no updater of its own.
    val stageIds = id.stageIds ?: return model(id, { ObjectDataModel(StageData::class) }) { client.getStages(id.applicationId) }
    @Suppress("UNCHECKED_CAST")
    return models.getOrPut(id) {
      FilteredDataModel(stageIds, getStagesModel(StagesDataId(id.applicationId)), StageData::class).also { Disposer.register(this, it) }
    } as ObjectDataModel<StageData>
  }

  fun getTasksModel(id: TasksDataId): TasksData = model(id, ::TasksData) { client.getTasks(id.applicationId, id.stageId, id.attemptId) }

  fun getTasksSummaryModel(id: TasksSummaryDataId): TaskSummaryModel {
    @Suppress("UNCHECKED_CAST")
    return models.getOrPut(id) {
      // The summary wraps the tasks model for the same application, stage and attempt, creating
      // that model first if needed; no updater is added for the summary here.
      TaskSummaryModel(getTasksModel(TasksDataId(id.applicationId, id.stageId, id.attemptId))).also { Disposer.register(this, it) }
    } as TaskSummaryModel
  }

  fun getExecutorsModel(id: ExecutorsDataId): ExecutorsData = model(id, ::ExecutorsData) { client.getExecutors(id.applicationId) }

  fun getStoragesModel(id: StoragesDataId): StoragesData = model(id, ::StoragesData) { client.getStorages(id.applicationId) }

  fun getSqlModel(id: SqlDataId): SqlData = model(id, ::SqlData) { client.getSqls(id.applicationId) }

  /**
   * The environment as groups of name/value lists: the runtime, then the property lists.
   */
  fun getEnvironmentModel(id: EnvironmentDataId): FieldsGroupModel<ApplicationEnvironmentInfo> {
    // A new group model is built on each call, but it is used only when no model exists for this
    // id yet.
    val groups = FieldsGroupModel<ApplicationEnvironmentInfo>()
    @Suppress("UNCHECKED_CAST")
    return models.getOrPut(id) {
      Disposer.register(this, groups)
      addDataModelUpdater(groups, SMMessagesBundle.message("error.load.data")) {
        val environment = client.getEnvironment(id.applicationId)
        val runtime = RuntimeInfo.renderableColumns.map { it.name to it.get(environment.runtime) }
        val lists = ApplicationEnvironmentInfo.renderableColumns.map { property ->
          property.name to property.get(environment).map { it.getOrElse(0) { "" } to it.getOrNull(1) }
        }
        // The runtime group comes first, then one group for each ApplicationEnvironmentInfo
        // column, each group with its own FieldsDataModel.
        groups.setData((listOf("runtime" to runtime) + lists).map { (name, fields) ->
          FieldsModelGroup(name, FieldsDataModel().apply { setData(fields) })
        })
      }
      groups
    } as FieldsGroupModel<ApplicationEnvironmentInfo>
  }

  /**
   * Returns the model for id, creating it on first use; each refresh of the updater replaces the
   * model's data with the result of load().
   */
  @Suppress("UNCHECKED_CAST")
  private fun <T : Any, M : ObjectDataModel<T>> model(id: DataId, create: () -> M, load: () -> List<T>): M = models.getOrPut(id) {
    create().also { model ->
      Disposer.register(this, model)
      addDataModelUpdater(model, SMMessagesBundle.message("error.load.data")) { model.setData(load()) }
    }
  } as M

  override fun disposeInvalidatedData() {
    @Suppress("UNCHECKED_CAST")
    val invalidated = disposeInvalidatedValues(models as Map<DataId, DataModel<Any?>>)
    // Each invalidated model leaves the map and loses its updater, so the next getter call for
    // that id builds a new model.
    invalidated.forEach { (id, model) ->
      models.remove(id)
      autoUpdaterManager.disableUpdater(model)
    }
  }

  /**
   * Models registered with Disposer under this manager are disposed through Disposer, so nothing
   * is done here.
   */
  override fun dispose() {}

  companion object {
    /**
     * The manager of the connection's driver in the project; null while the connection has no driver.
     */
    fun getInstance(connectionId: String, project: Project): SparkDataManager? =
      (DriverManager.getDriverById(project, connectionId) as? SparkMonitoringDriver)?.dataManager
  }
}
