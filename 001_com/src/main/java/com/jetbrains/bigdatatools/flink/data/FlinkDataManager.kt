/*
 * Holds one Flink connection's data models and how each one reloads. The three list models get
 * updaters at construction. Per-id models for checkpoints and text pages are created on demand and
 * cached in a concurrent map under keys such as 'taskmanager/<id>/log'. Each cached model is
 * registered for disposal under this manager and gets its own updater, which keeps reloading it
 * until disposeInvalidatedData removes it from the cache and disables that updater. Asking again
 * with forceUpdate returns the same model and queues an async reload.
 */
package com.jetbrains.bigdatatools.flink.data

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.common.monitoring.data.MonitoringDataManager
import com.jetbrains.bigdatatools.common.monitoring.data.model.DataModel
import com.jetbrains.bigdatatools.common.monitoring.data.model.FieldsDataModel
import com.jetbrains.bigdatatools.common.monitoring.data.model.ObjectDataModel
import com.jetbrains.bigdatatools.common.monitoring.data.model.StringDataModel
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.FieldsGroupModel
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.FieldsModelGroup
import com.jetbrains.bigdatatools.common.rfs.driver.manager.DriverManager
import com.jetbrains.bigdatatools.flink.client.FlinkClient
import com.jetbrains.bigdatatools.flink.model.FlinkJar
import com.jetbrains.bigdatatools.flink.model.FlinkJob
import com.jetbrains.bigdatatools.flink.model.FlinkTaskManager
import com.jetbrains.bigdatatools.flink.model.JobCheckpoints
import com.jetbrains.bigdatatools.flink.rfs.FlinkConnectionData
import com.jetbrains.bigdatatools.flink.rfs.FlinkDriver
import com.jetbrains.bigdatatools.flink.toolwindow.config.FlinkToolWindowSettings
import com.jetbrains.bigdatatools.flink.util.FlinkMessagesBundle
import java.util.concurrent.ConcurrentHashMap

/**
 * The data of one Flink connection: jobs, task managers and jars, and per id the checkpoints, logs, stdout and thread
 * dumps the pages show. Models nobody has looked at for a while are dropped.
 */
class FlinkDataManager(val connectionData: FlinkConnectionData, project: Project?)
  : MonitoringDataManager(project, FlinkToolWindowSettings.getInstance()) {
  /**
   * The REST client that every updater below reads through.
   */
  override val client = FlinkClient(project, connectionData)

  val jobs = ObjectDataModel(FlinkJob::class)
  val taskManagers = ObjectDataModel(FlinkTaskManager::class)
  val jars = ObjectDataModel(FlinkJar::class)

  /**
   * Cache of on-demand models by id, for example 'checkpoints/<jobId>' or 'jobmanager/stdout'.
   */
  private val models = ConcurrentHashMap<String, DataModel<*>>()

  init {
    init()
    // The list models share one error message and each one reloads its whole list from the client
    // on every update.
    addDataModelUpdater(jobs, FlinkMessagesBundle.message("error.load.data")) { jobs.setData(client.getJobs()) }
    addDataModelUpdater(taskManagers, FlinkMessagesBundle.message("error.load.data")) { taskManagers.setData(client.getTaskManagers()) }
    addDataModelUpdater(jars, FlinkMessagesBundle.message("error.load.data")) { jars.setData(client.getJars()) }
  }

  fun getJobCheckpointsOverviewModel(jobId: String): FieldsGroupModel<JobCheckpoints> =
    model("checkpoints/$jobId", false, { FieldsGroupModel<JobCheckpoints>() }) { model ->
      val checkpoints = client.getCheckpoints(jobId)
      // Three groups, in this order. A value that is null or not a JSON object gives an empty
      // group, because fields treats null as an empty map.
      model.setData(listOf("counts" to checkpoints.counts, "summary" to checkpoints.summary,
                           "latestCompleted" to checkpoints.latest?.get("completed")).map { (name, value) ->
        FieldsModelGroup(name, FieldsDataModel().apply { setData(fields(value as? Map<*, *>)) })
      })
    }

  /**
   * The job manager's stdout has a single cached model for the whole connection.
   */
  fun getJobMangerStdOutModel(forceUpdate: Boolean = false): StringDataModel =
    text("jobmanager/stdout", forceUpdate) { client.getJobManagerStdOut() }

  /**
   * The id is part of the cache key, so each task manager gets its own log model.
   */
  fun getTaskManagerLogModel(taskManagerId: String, forceUpdate: Boolean = false): StringDataModel =
    text("taskmanager/$taskManagerId/log", forceUpdate) { client.getTaskManagerLog(taskManagerId) }

  fun getTaskManagerStdOutModel(taskManagerId: String, forceUpdate: Boolean = false): StringDataModel =
    text("taskmanager/$taskManagerId/stdout", forceUpdate) { client.getTaskManagerStdOut(taskManagerId) }

  fun getTaskManagerThreadDumpModel(taskManagerId: String, forceUpdate: Boolean = false): StringDataModel =
    text("taskmanager/$taskManagerId/thread-dump", forceUpdate) { client.getTaskManagerThreadDump(taskManagerId) }

  /**
   * Uploads the jar through the cluster's web submission and reloads the list of jars.
   */
  fun uploadJar(path: String) {
    // Both calls block the calling thread; if uploadJar throws, the jar list is not reloaded.
    client.uploadJar(path)
    jars.setData(client.getJars())
  }

  /**
   * All text pages go through here; on each update the model receives the whole loaded string.
   */
  private fun text(id: String, forceUpdate: Boolean, load: () -> String): StringDataModel =
    model(id, forceUpdate, ::StringDataModel) { it.setData(load()) }

  /**
   * The model cached under the id, created and loaded on first use; forceUpdate loads it again.
   */
  @Suppress("UNCHECKED_CAST")
  private fun <M : DataModel<*>> model(id: String, forceUpdate: Boolean, create: () -> M, load: (M) -> Unit): M {
    // Records whether getOrPut ran the creation lambda, so forceUpdate triggers reloadAsync only
    // for a model that already existed.
    var created = false
    val model = models.getOrPut(id) {
      created = true
      create().also { model ->
        Disposer.register(this, model)
        // The updater holds this exact model instance, so reloads fill the same object that
        // callers get back.
        addDataModelUpdater(model, FlinkMessagesBundle.message("error.load.data")) { load(model) }
      }
    } as M
    // Example: the first call for 'jobmanager/stdout' with forceUpdate=true creates the model and
    // queues no extra reload; a later call with forceUpdate=true queues one.
    if (forceUpdate && !created) autoUpdaterManager.reloadAsync(model)
    return model
  }

  /**
   * The name/value pairs of a JSON object, nested objects flattened into dotted names.
   */
  private fun fields(json: Map<*, *>?, prefix: String = ""): List<Pair<String, Any?>> = json.orEmpty().flatMap { (key, value) ->
    if (value is Map<*, *>) fields(value, "$prefix$key.")
    else listOf("$prefix$key" to if (value is Double && value % 1 == 0.0) value.toLong() else value)
  }

  /**
   * Passes the cache to disposeInvalidatedValues, and for each id/model pair it returns, removes
   * the entry and disables that model's updater; the next request for the id builds and loads a
   * new model.
   */
  override fun disposeInvalidatedData() {
    @Suppress("UNCHECKED_CAST")
    val invalidated = disposeInvalidatedValues(models as Map<String, DataModel<Any?>>)
    invalidated.forEach { (id, model) ->
      models.remove(id)
      autoUpdaterManager.disableUpdater(model)
    }
  }

  /**
   * Nothing to release here: cached models are registered with Disposer under this manager.
   */
  override fun dispose() {}

  companion object {
    /**
     * The manager of the connection's driver in the project; null while the connection has no driver.
     */
    fun getInstance(connectionId: String, project: Project): FlinkDataManager? =
      (DriverManager.getDriverById(project, connectionId) as? FlinkDriver)?.dataManager
  }
}
