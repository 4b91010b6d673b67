/*
 * Keeps the data models of one Dataproc connection and the updaters that load them through
 * BdtDataprocClient. clusterModel is registered at construction, loads the whole cluster list,
 * then filters it. Per-cluster models are made on first request, cached by id in a concurrent map
 * and registered for disposal with the manager. When disposeInvalidatedData finds one invalidated,
 * it is removed and its updater is disabled. Cluster stops and job submissions go straight to the
 * client.
 */
package com.jetbrains.bigdatatools.dataproc.data

import com.google.cloud.dataproc.v1.Job
import com.google.cloud.dataproc.v1.JobPlacement
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.common.monitoring.data.MonitoringDataManager
import com.jetbrains.bigdatatools.common.monitoring.data.model.DataModel
import com.jetbrains.bigdatatools.common.monitoring.data.model.ObjectDataModel
import com.jetbrains.bigdatatools.common.rfs.driver.manager.DriverManager
import com.jetbrains.bigdatatools.dataproc.client.BdtDataprocClient
import com.jetbrains.bigdatatools.dataproc.model.DataprocClusterInfo
import com.jetbrains.bigdatatools.dataproc.model.DataprocClusterState
import com.jetbrains.bigdatatools.dataproc.model.DataprocVmInstanceInfo
import com.jetbrains.bigdatatools.dataproc.model.DataprocWebInterfaceInfo
import com.jetbrains.bigdatatools.dataproc.rfs.DataprocDriver
import com.jetbrains.bigdatatools.dataproc.settings.DataprocConnectionData
import com.jetbrains.bigdatatools.dataproc.settings.DataprocToolWindowSettings
import com.jetbrains.bigdatatools.dataproc.submit.DataprocJobConfBlock
import com.jetbrains.bigdatatools.dataproc.util.DataprocMessagesBundle
import java.util.concurrent.ConcurrentHashMap

/**
 * The clusters of one Dataproc connection (filtered by the cluster list's state, text and limit filters) and, per
 * cluster, its VM instances and web interfaces. Models nobody has looked at for a while are dropped.
 */
class DataprocDataManager(val connectionData: DataprocConnectionData, project: Project?)
  : MonitoringDataManager(project, DataprocToolWindowSettings.getInstance()) {
  override val client = BdtDataprocClient(project, connectionData)

  val clusterModel = ObjectDataModel(DataprocClusterInfo::class)

  /**
   * Keys are "instances/<cluster>" or "web/<cluster>", so each cluster has at most one cached
   * model of each kind.
   */
  private val models = ConcurrentHashMap<String, DataModel<*>>()

  init {
    // The base setup runs before the cluster updater is added.
    init()
    addDataModelUpdater(clusterModel, DataprocMessagesBundle.message("error.load.clusters")) {
      // Every load fetches all clusters and filters them here, so a filter change takes effect on
      // the next load.
      clusterModel.setData(filterClusters(client.getClusters().map { DataprocClusterInfo.fromCluster(it) }))
    }
  }

  private fun filterClusters(clusters: List<DataprocClusterInfo>): List<DataprocClusterInfo> {
    val filters = clusterModel.filters
    // Example: "RUNNING,,ERROR" gives [RUNNING, ERROR] once blanks are dropped, and a name that is
    // no DataprocClusterState makes valueOf throw; with no filter every state passes, while an
    // empty string gives an empty list that passes none.
    val states = (filters.getFilter(DataprocClusterInfo.STATES_FILTER) as? String)?.split(",")?.filter { it.isNotBlank() }
      ?.map { DataprocClusterState.valueOf(it).state }
    // Matched as a case-insensitive substring of the name; an empty text matches every name.
    val text = (filters.getFilter(DataprocClusterInfo.TEXT_FILTER) as? String)?.trim() ?: ""
    val limit = filters.getFilter(DataprocClusterInfo.LIMIT_FILTER) as? Int
    val filtered = clusters.filter { (states == null || it.state in states) && it.name.contains(text, ignoreCase = true) }
    // Example: a limit of 2 over 5 matches keeps the first 2 in the service's order; a limit of 0,
    // a negative one or none keeps all.
    return if (limit != null && limit > 0) filtered.take(limit) else filtered
  }

  /**
   * These two models each fetch the whole cluster and keep only their part; calls with the same
   * name return the cached model.
   */
  fun getClusterVmInstancesDataModel(clusterName: String): ObjectDataModel<DataprocVmInstanceInfo> =
    model("instances/$clusterName", { ObjectDataModel(DataprocVmInstanceInfo::class) }) { model ->
      model.setData(DataprocVmInstanceInfo.fromCluster(client.getCluster(clusterName)))
    }

  fun geWebInterfacesDataModel(clusterName: String): ObjectDataModel<DataprocWebInterfaceInfo> =
    model("web/$clusterName", { ObjectDataModel(DataprocWebInterfaceInfo::class) }) { model ->
      model.setData(DataprocWebInterfaceInfo.fromCluster(client.getCluster(clusterName)))
    }

  /**
   * Stops the listed cluster of that id and reloads the cluster list.
   */
  fun terminateCluster(clusterId: String) {
    // Looks only in the loaded list, so a cluster the filters hide or no load has brought in fails
    // with IllegalStateException.
    val cluster = clusterModel.data?.firstOrNull { it.id == clusterId } ?: error("No cluster $clusterId")
    client.stopCluster(cluster.name)
    // The reload is asynchronous, so the list may still show the old state when this returns.
    autoUpdaterManager.reloadAsync(clusterModel)
  }

  /**
   * Submits the job the block describes to the cluster; the service's answer holds the job's id and state.
   */
  fun submitJob(clusterName: String, block: DataprocJobConfBlock): Job {
    // The placement is set first, then the block fills the same builder with the job's own
    // settings.
    val builder = Job.newBuilder().setPlacement(JobPlacement.newBuilder().setClusterName(clusterName))
    block.applyToJobBuilder(builder)
    return client.submitJob(builder.build())
  }

  /**
   * The unchecked cast holds because each id prefix is only ever created with one model type.
   */
  @Suppress("UNCHECKED_CAST")
  private fun <M : DataModel<*>> model(id: String, create: () -> M, load: (M) -> Unit): M =
    models.getOrPut(id) {
      create().also { model ->
        Disposer.register(this, model)
        // The updater is added once, when the model is first created; later requests reuse the
        // model and its updater.
        addDataModelUpdater(model, DataprocMessagesBundle.message("error.load.data")) { load(model) }
      }
    } as M

  override fun disposeInvalidatedData() {
    @Suppress("UNCHECKED_CAST")
    val invalidated = disposeInvalidatedValues(models as Map<String, DataModel<Any?>>)
    // Each returned entry is dropped from the cache and its updater disabled, so the next request
    // for that id builds and registers a fresh model.
    invalidated.forEach { (id, model) ->
      models.remove(id)
      autoUpdaterManager.disableUpdater(model)
    }
  }

  override fun dispose() {}

  companion object {
    /**
     * The manager of the connection's driver in the project; null while the connection has no driver.
     */
    fun getInstance(connectionId: String, project: Project): DataprocDataManager? =
      (DriverManager.getDriverById(project, connectionId) as? DataprocDriver)?.dataManager
  }
}
