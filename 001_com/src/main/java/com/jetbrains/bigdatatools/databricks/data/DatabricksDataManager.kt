/*
 * Keeps the clusters, pools, jobs and job runs of one Databricks workspace as row models, and
 * sends the user's actions to the workspace. Updaters registered in init and getJobRunsModel
 * reload each table model through the client. The two cluster tables share one loader, which also
 * refreshes the raw clusterModel, and the jobs loader fills the raw jobsModel beside the rows.
 * Every cluster, pool and job action goes through change, which runs the request on a pooled
 * thread, notifies on failure and then reloads the model it was given.
 */
package com.jetbrains.bigdatatools.databricks.data

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.common.monitoring.data.MonitoringDataManager
import com.jetbrains.bigdatatools.common.monitoring.data.model.DataModel
import com.jetbrains.bigdatatools.common.monitoring.data.model.ObjectDataModel
import com.jetbrains.bigdatatools.common.rfs.util.RfsNotificationUtils
import com.jetbrains.bigdatatools.databricks.client.DatabricksClient
import com.jetbrains.bigdatatools.databricks.model.ClusterInfo
import com.jetbrains.bigdatatools.databricks.model.ClusterInfoPresentable
import com.jetbrains.bigdatatools.databricks.model.ClusterNodeType
import com.jetbrains.bigdatatools.databricks.model.ClusterSource
import com.jetbrains.bigdatatools.databricks.model.DatabricksHost
import com.jetbrains.bigdatatools.databricks.model.JobInfo
import com.jetbrains.bigdatatools.databricks.model.JobInfoPresentable
import com.jetbrains.bigdatatools.databricks.model.JobRunInfoPresentable
import com.jetbrains.bigdatatools.databricks.model.JobSettings
import com.jetbrains.bigdatatools.databricks.model.PoolInfo
import com.jetbrains.bigdatatools.databricks.model.PoolsInfoPresentable
import com.jetbrains.bigdatatools.databricks.model.RunParameters
import com.jetbrains.bigdatatools.databricks.model.SparkVersion
import com.jetbrains.bigdatatools.databricks.rfs.DatabricksConnectionData
import com.jetbrains.bigdatatools.databricks.rfs.dbfs.DbfsOutputStream
import com.jetbrains.bigdatatools.databricks.toolwindow.config.DatabricksToolWindowSettings
import com.jetbrains.bigdatatools.databricks.util.DbMessagesBundle
import com.jetbrains.bigdatatools.util.executeOnPooledThread
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * The data of one Databricks connection: clusters (all-purpose and job clusters), pools, jobs and per job its runs.
 * Changes go to the workspace on a pooled thread; the changed list is loaded again afterwards, and a failure is
 * shown as a notification.
 */
class DatabricksDataManager(project: Project?,
                            val connectionData: DatabricksConnectionData,
                            settings: DatabricksToolWindowSettings) : MonitoringDataManager(project, settings) {
  /**
   * The one client that all loaders and actions use; DbfsDriver reaches it through dataManager as
   * well.
   */
  override val client = DatabricksClient(project, connectionData)

  val connectionId: String
    get() = connectionData.innerId

  /** The cloud the workspace runs on, as its URL tells. */
  val hostType: DatabricksHost
    get() = when {
      "azuredatabricks.net" in connectionData.uri -> DatabricksHost.AZURE
      "gcp.databricks.com" in connectionData.uri -> DatabricksHost.GOOGLE
      "cloud.databricks.com" in connectionData.uri -> DatabricksHost.AWS
      else -> DatabricksHost.UNDEFINED
    }

  /**
   * Volatile so that a list assigned inside loadClusters is visible to any thread that reads it.
   * Both lists stay empty until a cluster load fills them, and only loadClusters replaces them.
   */
  @Volatile
  var clusterNodeTypes: List<ClusterNodeType> = emptyList()
    private set

  @Volatile
  var clusterSparkRuntimes: List<SparkVersion> = emptyList()
    private set

  /**
   * Raw list of every cluster, job clusters included. It has no updater of its own and changes
   * only when loadClusters runs for one of the two cluster tables. getCluster, commonClusters and
   * resizeCluster read it.
   */
  val clusterModel = ObjectDataModel(ClusterInfo::class)
  /**
   * Rows for clusters whose source is not JOB; every cluster action reloads this model after its
   * request.
   */
  private val allPurposeClusters = ObjectDataModel(ClusterInfoPresentable::class)
  /**
   * Rows for clusters whose source is JOB. No action targets it, but any reload of the all-purpose
   * table runs loadClusters and refreshes it too.
   */
  private val jobClusters = ObjectDataModel(ClusterInfoPresentable::class)
  val poolsPresentableModel = ObjectDataModel(PoolsInfoPresentable::class)
  /**
   * Raw jobs behind getJob; filled only by loadJobs, at the same time as jobsPresentableModel.
   */
  private val jobsModel = ObjectDataModel(JobInfo::class)
  val jobsPresentableModel = ObjectDataModel(JobInfoPresentable::class)
  /**
   * One runs model per job id, made on demand by getJobRunsModel and removed again in
   * disposeInvalidatedData.
   */
  private val jobRunsModels = ConcurrentHashMap<String, ObjectDataModel<JobRunInfoPresentable>>()

  /** The all-purpose clusters, the ones a note can run on. */
  val commonClusters: List<ClusterInfo>
    get() = clusterModel.entries.filter { it.clusterSource != ClusterSource.JOB }

  init {
    init()
    // The manager becomes each model's Disposer parent, so they are disposed with it; runs models
    // are registered as getJobRunsModel creates them.
    listOf(clusterModel, allPurposeClusters, jobClusters, poolsPresentableModel, jobsModel, jobsPresentableModel).forEach {
      Disposer.register(this, it)
    }
    // The tables listen to the row models, so these are the keys that the updater reloads while a table shows them.
    addDataModelUpdater(allPurposeClusters, DbMessagesBundle.message("error.load.clusters")) { loadClusters() }
    // Same loader as the all-purpose table: reloading either table refreshes both cluster tables
    // and clusterModel in one pass.
    addDataModelUpdater(jobClusters, DbMessagesBundle.message("error.load.clusters")) { loadClusters() }
    addDataModelUpdater(poolsPresentableModel, DbMessagesBundle.message("error.load.pools")) {
      // Pools have no raw model; getPool takes the PoolInfo back out of these rows.
      poolsPresentableModel.setData(client.pools.map { PoolsInfoPresentable(it) })
    }
    addDataModelUpdater(jobsPresentableModel, DbMessagesBundle.message("error.load.jobs")) { loadJobs() }
  }

  fun getAllPurposeClustersModel(): ObjectDataModel<ClusterInfoPresentable> = allPurposeClusters

  fun getJobClustersModel(): ObjectDataModel<ClusterInfoPresentable> = jobClusters

  /**
   * Each lookup searches the last loaded list and gives null when no entry has the id; nothing is
   * fetched here.
   */
  fun getCluster(clusterId: String): ClusterInfo? = clusterModel.entries.firstOrNull { it.clusterId == clusterId }

  fun getPool(poolId: String): PoolInfo? = poolsPresentableModel.entries.firstOrNull { it.id == poolId }?.info

  fun getJob(jobId: String): JobInfo? = jobsModel.entries.firstOrNull { it.jobId == jobId }

  /**
   * The runs of the job, newest first; loaded while somebody listens to the model.
   */
  fun getJobRunsModel(jobId: String): ObjectDataModel<JobRunInfoPresentable> = jobRunsModels.getOrPut(jobId) {
    // getOrPut keeps one model per job id, so later calls and runJob reuse it together with its
    // updater.
    ObjectDataModel(JobRunInfoPresentable::class).also { model ->
      Disposer.register(this, model)
      addDataModelUpdater(model, DbMessagesBundle.message("error.load.runs")) {
        // Replaces the model's rows with the runs the client returns for this job, in the order
        // returned.
        model.setData(client.getJobRuns(jobId).map { JobRunInfoPresentable(it) })
      }
    }
  }

  fun createCluster(cluster: ClusterInfo) = change(allPurposeClusters) { client.createCluster(cluster) }

  fun editCluster(cluster: ClusterInfo) = change(allPurposeClusters) { client.editCluster(cluster) }

  fun startCluster(cluster: ClusterInfoPresentable) = change(allPurposeClusters) { client.startCluster(cluster.id) }

  fun stopCluster(cluster: ClusterInfoPresentable) = change(allPurposeClusters) { client.terminateCluster(cluster.id) }

  fun restartCluster(clusterId: String) = change(allPurposeClusters) { client.restartCluster(clusterId) }

  fun deleteCluster(clusterId: String) = change(allPurposeClusters) { client.deleteCluster(clusterId) }

  /**
   * Asks for the new number of workers of the cluster and resizes it.
   */
  fun resizeCluster(clusterId: String) {
    // Returns without showing a dialog when the id is not in the loaded clusterModel.
    val cluster = getCluster(clusterId) ?: return
    // The field is prefilled with numWorkers, else the autoscale minimum, else 0: a cluster with
    // autoscale 2-8 and no numWorkers shows 2. Cancel gives null and text such as "abc" fails
    // toIntOrNull, so both return without a request; " 5 " becomes 5.
    val workers = Messages.showInputDialog(project, DbMessagesBundle.message("cluster.resize.message", cluster.clusterName),
                                           DbMessagesBundle.message("cluster.resize.title"), null,
                                           (cluster.numWorkers ?: cluster.autoscale?.minWorkers ?: 0).toString(), null)
                    ?.trim()?.toIntOrNull() ?: return
    // The dialog runs synchronously on the calling thread; only the resize request moves to a
    // pooled thread.
    change(allPurposeClusters) { client.resizeCluster(clusterId, workers) }
  }

  fun createPool(pool: PoolInfo) = change(poolsPresentableModel) { client.createPool(pool) }

  fun editPool(pool: PoolInfo) = change(poolsPresentableModel) { client.editPool(pool) }

  fun deletePool(poolId: String) = change(poolsPresentableModel) { client.deletePool(poolId) }

  fun createJob(settings: JobSettings) = change(jobsPresentableModel) { client.createJob(settings) }

  fun editJob(jobId: String, settings: JobSettings) = change(jobsPresentableModel) { client.editJob(jobId, settings) }

  fun removeJob(job: JobInfoPresentable) = change(jobsPresentableModel) { client.deleteJob(job.jobId) }

  /**
   * Looks up or creates the job's runs model first, so the job's run list is what reloads after
   * the run starts, not the jobs table.
   */
  fun runJob(parameters: RunParameters) = change(getJobRunsModel(parameters.job_id)) { client.runJob(parameters) }

  /**
   * Uploads the local file to the DBFS path (replacing what is there), reporting the progress.
   */
  fun dbfsUploadFile(localFile: File, targetPath: String, progressIndicator: ProgressIndicator) {
    // One block of UPLOAD_BLOCK bytes is read and written per pass of the loop.
    val buffer = ByteArray(UPLOAD_BLOCK)
    var sent = 0L
    // use closes both streams even when a read, a write or cancellation throws. The third
    // DbfsOutputStream argument is the overwrite flag, as DbfsDriver.doCreateWriteStream passes
    // it.
    localFile.inputStream().use { input ->
      DbfsOutputStream(client, targetPath, true).use { output ->
        while (true) {
          // Throws when the user cancels, which ends the upload between blocks.
          progressIndicator.checkCanceled()
          val read = input.read(buffer)
          // read returns -1 at end of file, so an empty file ends the loop on its first pass
          // without any write.
          if (read < 0) break
          output.write(buffer, 0, read)
          sent += read
          // The fraction is bytes sent over the file length: for a 3 MiB file it is 1/3 after the
          // first block and 1.0 after the third. A zero length gives 1.0 instead of dividing by
          // zero.
          progressIndicator.fraction = if (localFile.length() == 0L) 1.0 else sent.toDouble() / localFile.length()
        }
      }
    }
  }

  /**
   * The node types and runtimes the cluster dialogs offer are loaded with the first list of clusters.
   */
  private fun loadClusters() {
    // Node types and runtimes are fetched only while their list is empty, so an empty answer is
    // requested again on the next load.
    if (clusterNodeTypes.isEmpty()) clusterNodeTypes = client.clusterNodeTypes
    if (clusterSparkRuntimes.isEmpty()) clusterSparkRuntimes = client.clusterRuntimeVersions
    val clusters = client.clusters
    // clusterModel is set before the split tables, so the raw list is already current when they
    // change.
    clusterModel.setData(clusters)
    // Uses the same JOB test as commonClusters: JOB clusters go to jobClusters, every other source
    // to allPurposeClusters.
    allPurposeClusters.setData(clusters.filter { it.clusterSource != ClusterSource.JOB }.map { ClusterInfoPresentable(it) })
    jobClusters.setData(clusters.filter { it.clusterSource == ClusterSource.JOB }.map { ClusterInfoPresentable(it) })
  }

  private fun loadJobs() {
    val jobs = client.jobs
    jobsModel.setData(jobs)
    // Costs one extra runs request per job. The first run the client returns is handed to the row
    // as its latest run, or null when the job has none.
    jobsPresentableModel.setData(jobs.map { job -> JobInfoPresentable(job, client.getJobRuns(job.jobId).firstOrNull()) })
  }

  /**
   * Runs off the calling thread and returns right away. The reload comes after the try, so it also
   * follows a failed request and the table shows what the workspace holds. Any Throwable from the
   * request becomes a notification instead of escaping the pooled task.
   */
  private fun change(model: DataModel<*>, request: () -> Unit) = executeOnPooledThread {
    try {
      request()
    }
    catch (t: Throwable) {
      RfsNotificationUtils.notifyException(t, DbMessagesBundle.message("error.request"), project)
    }
    autoUpdaterManager.reloadAsync(model)
  }

  override fun disposeInvalidatedData() {
    // The cast widens the runs models' type to the one disposeInvalidatedValues takes; only the
    // entries it returns are acted on.
    @Suppress("UNCHECKED_CAST")
    val invalidated = disposeInvalidatedValues(jobRunsModels as Map<String, DataModel<Any?>>)
    // Each returned job id leaves the map and its updater is disabled, so a later getJobRunsModel
    // call for that job builds a fresh model.
    invalidated.forEach { (id, model) ->
      jobRunsModels.remove(id)
      autoUpdaterManager.disableUpdater(model)
    }
  }

  /**
   * Nothing to release here: the models are Disposer children of this manager and are disposed
   * with it.
   */
  override fun dispose() {}

  companion object {
    /**
     * 1024 * 1024 = 1,048,576 bytes per upload block.
     */
    private const val UPLOAD_BLOCK = 1024 * 1024
  }
}
