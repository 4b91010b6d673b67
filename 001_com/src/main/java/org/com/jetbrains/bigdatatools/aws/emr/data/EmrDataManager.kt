/*
 * Loads and caches EMR monitoring data for one connection through its BdtEmrClient. The cluster
 * list lives in clusterModel, which gets an updater during construction. Per-cluster models are
 * created on first request and kept in models under a kind-and-id key. Each is registered with
 * this manager's Disposer and given its own updater that reruns its load lambda.
 * disposeInvalidatedData removes entries the base class reports as invalidated and stops their
 * updaters, so the next request builds a fresh model.
 */
package org.com.jetbrains.bigdatatools.aws.emr.data

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.common.monitoring.data.MonitoringDataManager
import com.jetbrains.bigdatatools.common.monitoring.data.model.DataModel
import com.jetbrains.bigdatatools.common.monitoring.data.model.FieldsDataModel
import com.jetbrains.bigdatatools.common.monitoring.data.model.ObjectDataModel
import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.FieldsGroupModel
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.FieldsModelGroup
import com.jetbrains.bigdatatools.common.rfs.driver.manager.DriverManager
import org.com.jetbrains.bigdatatools.aws.emr.client.BdtEmrClient
import org.com.jetbrains.bigdatatools.aws.emr.model.EmrClusterAppInfo
import org.com.jetbrains.bigdatatools.aws.emr.model.EmrClusterDetails
import org.com.jetbrains.bigdatatools.aws.emr.model.EmrClusterInfo
import org.com.jetbrains.bigdatatools.aws.emr.model.EmrClusterInstanceInfo
import org.com.jetbrains.bigdatatools.aws.emr.model.EmrClusterStepInfo
import org.com.jetbrains.bigdatatools.aws.emr.rfs.EmrDriver
import org.com.jetbrains.bigdatatools.aws.emr.settings.EmrConnectionData
import org.com.jetbrains.bigdatatools.aws.emr.toolwindow.EmrToolWindowSettings
import org.com.jetbrains.bigdatatools.aws.emr.util.EmrMessagesBundle
import software.amazon.awssdk.services.emr.model.DescribeClusterResponse
import software.amazon.awssdk.services.emr.model.InstanceGroupType
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.full.memberProperties

/**
 * The clusters of one EMR connection and, per cluster, its details, instances, applications and steps. Models nobody
 * has looked at for a while are dropped.
 */
class EmrDataManager(val connectionData: EmrConnectionData, project: Project?)
  : MonitoringDataManager(project, EmrToolWindowSettings.getInstance()) {
  /**
   * One client per manager, built from the same connection data.
   */
  override val client = BdtEmrClient(project, connectionData)

  val clusterModel = ObjectDataModel(EmrClusterInfo::class)

  /**
   * Keys look like "details/<id>", "instances/<id>", "applications/<id>" or "steps/<id>", so each
   * cluster has at most one model of each kind.
   */
  private val models = ConcurrentHashMap<String, DataModel<*>>()

  init {
    init()
    // getClusters is called with no states, so the list holds clusters in every state the service
    // returns, not only running ones.
    addDataModelUpdater(clusterModel, EmrMessagesBundle.message("error.load.clusters")) {
      clusterModel.setData(client.getClusters().map { EmrClusterInfo.fromSummary(it) })
    }
  }

  /**
   * The cluster as the service describes it now.
   */
  fun getClusterDetails(clusterId: String): DescribeClusterResponse =
    DescribeClusterResponse.builder().cluster(client.getCluster(clusterId)).build()

  /**
   * Each load makes one describeCluster call and fills three groups (summary, configuration,
   * network). Each group is a FieldsDataModel of property name and value pairs taken by reflection
   * from that part of EmrClusterDetails.
   */
  fun getClusterDetailsModel(clusterId: String): FieldsGroupModel<EmrClusterDetails> =
    model("details/$clusterId", { FieldsGroupModel<EmrClusterDetails>() }) { model ->
      val details = EmrClusterDetails.fromCluster(client.getCluster(clusterId))
      // Pairs a localized group title with its part; the destructured name becomes the
      // FieldsModelGroup title.
      model.setData(listOf(EmrMessagesBundle.message("details.summary") to details.summary,
                           EmrMessagesBundle.message("details.configuration") to details.configuration,
                           EmrMessagesBundle.message("details.network") to details.network).map { (name, value) ->
        FieldsModelGroup(name, FieldsDataModel().apply { setData(fields(value)) })
      })
    }

  /**
   * Each load makes three listing calls, one per group type, and concatenates them in the order
   * MASTER, CORE, TASK.
   */
  fun getClusterInstancesModel(clusterId: String): ObjectDataModel<EmrClusterInstanceInfo> =
    model("instances/$clusterId", { ObjectDataModel(EmrClusterInstanceInfo::class) }) { model ->
      model.setData(listOf(InstanceGroupType.MASTER, InstanceGroupType.CORE, InstanceGroupType.TASK).flatMap { type ->
        client.getInstances(clusterId, type).map { EmrClusterInstanceInfo(type, it) }
      })
    }

  /**
   * Makes its own describeCluster call per load, separate from the details model's call.
   */
  fun getClusterApplicationsModel(clusterId: String): ObjectDataModel<EmrClusterAppInfo> =
    model("applications/$clusterId", { ObjectDataModel(EmrClusterAppInfo::class) }) { model ->
      model.setData(EmrClusterAppInfo.fromCluster(client.getCluster(clusterId)))
    }

  /**
   * Each step summary becomes one row through EmrClusterStepInfo.fromStep.
   */
  fun getClusterStepsModel(clusterId: String): ObjectDataModel<EmrClusterStepInfo> =
    model("steps/$clusterId", { ObjectDataModel(EmrClusterStepInfo::class) }) { model ->
      model.setData(client.getSteps(clusterId).map { EmrClusterStepInfo.fromStep(it) })
    }

  /**
   * Terminates the cluster and reloads the cluster list.
   */
  fun terminateCluster(clusterId: String) {
    // Sends the terminate request synchronously; an SDK error propagates and the reload below does
    // not run.
    client.terminateCluster(clusterId)
    // Starts a reload of the cluster list without waiting, so the new state appears once that
    // reload finishes.
    autoUpdaterManager.reloadAsync(clusterModel)
  }

  /**
   * The model cached under the id, created and loaded on first use.
   */
  @Suppress("UNCHECKED_CAST")
  private fun <M : DataModel<*>> model(id: String, create: () -> M, load: (M) -> Unit): M =
    models.getOrPut(id) {
      // Runs only when the id is missing. The new model is tied to this manager's disposal and
      // gets an updater that calls load with it. The unchecked cast holds as long as each key
      // prefix is always used with the same model type.
      create().also { model ->
        Disposer.register(this, model)
        addDataModelUpdater(model, EmrMessagesBundle.message("error.load.data")) { load(model) }
      }
    } as M

  /**
   * Reads every member property of the value's runtime class by reflection and pairs its name with
   * its current value.
   */
  private fun fields(info: RemoteInfo): List<Pair<String, Any?>> =
    info::class.memberProperties.map { it.name to it.getter.call(info) }

  /**
   * Removes each invalidated entry from the cache and disables its updater; a later
   * getCluster…Model call with that id creates and registers a new model.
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
   * Nothing to release here; per-cluster models go with this manager through their Disposer
   * registration.
   */
  override fun dispose() {}

  /**
   * getInstance returns null for a connection whose driver is not an EmrDriver.
   */
  companion object {
    /**
     * The manager of the connection's driver in the project; null while the connection has no driver.
     */
    fun getInstance(connectionId: String, project: Project): EmrDataManager? =
      (DriverManager.getDriverById(project, connectionId) as? EmrDriver)?.dataManager
  }
}
