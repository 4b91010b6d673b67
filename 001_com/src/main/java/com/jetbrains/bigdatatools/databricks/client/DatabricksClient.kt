/*
 * Turns Databricks workspace endpoints into Kotlin calls on the inherited REST client. Every
 * request carries the bearer token header. GET parameters travel in a URL-encoded query string,
 * POST bodies are maps, and the private get and post helpers parse JSON replies into small result
 * classes. connectInner opens the SSH tunnel the first time, if the connection data calls for one,
 * and points the REST client at it; it then lists clusters so that a wrong host or token fails
 * right there. The tunnel is registered to be disposed together with this client.
 */
package com.jetbrains.bigdatatools.databricks.client

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.common.connection.tunnel.BdtSshTunnelService
import com.jetbrains.bigdatatools.common.connection.tunnel.UriTunnelHandler
import com.jetbrains.bigdatatools.common.monitoring.connection.MonitoringRestClient
import com.jetbrains.bigdatatools.common.rfs.driver.DriverConnectionStatus
import com.jetbrains.bigdatatools.common.settings.connections.httpUrl
import com.jetbrains.bigdatatools.common.util.BdtJson
import com.jetbrains.bigdatatools.databricks.model.ClusterInfo
import com.jetbrains.bigdatatools.databricks.model.ClusterNodeType
import com.jetbrains.bigdatatools.databricks.model.DbExportFormat
import com.jetbrains.bigdatatools.databricks.model.DbfsFile
import com.jetbrains.bigdatatools.databricks.model.ErrorExecutionMessage
import com.jetbrains.bigdatatools.databricks.model.ExecutionCommandInfo
import com.jetbrains.bigdatatools.databricks.model.ExecutionContextStatus
import com.jetbrains.bigdatatools.databricks.model.JobInfo
import com.jetbrains.bigdatatools.databricks.model.JobRunInfo
import com.jetbrains.bigdatatools.databricks.model.JobSettings
import com.jetbrains.bigdatatools.databricks.model.Library
import com.jetbrains.bigdatatools.databricks.model.LibraryFullStatus
import com.jetbrains.bigdatatools.databricks.model.ObjectImportInfo
import com.jetbrains.bigdatatools.databricks.model.ObjectInfo
import com.jetbrains.bigdatatools.databricks.model.PoolInfo
import com.jetbrains.bigdatatools.databricks.model.RunParameters
import com.jetbrains.bigdatatools.databricks.model.SparkVersion
import com.jetbrains.bigdatatools.databricks.rfs.DatabricksConnectionData
import com.jetbrains.bigdatatools.databricks.rfs.dbfs.DbfsInputStream
import java.net.URLEncoder
import java.util.Base64

/**
 * The REST API of a Databricks workspace (2.0: clusters, libraries, instance pools, jobs, DBFS, workspace; 1.2:
 * execution contexts and commands), authorized by the connection's personal access token.
 */
class DatabricksClient(project: Project?, private val connectionData: DatabricksConnectionData)
  : MonitoringRestClient(project, connectionData.toConnectionConfig()) {
  /**
   * Set by the first connectInner that gets a tunnel handler. While it stays null, each connect
   * asks the tunnel service again.
   */
  private var tunnel: UriTunnelHandler? = null

  /**
   * A getter, so each request reads the connection data's current token.
   */
  private val headers: Map<String, String>
    get() = mapOf("Authorization" to "Bearer ${connectionData.token}")

  /**
   * Null when the workspace answers with the token, else what went wrong.
   */
  fun connectWithThrowable(): Throwable? = connectWithStatus(true).exception

  /**
   * A getter, so every read calls checkConnection again.
   */
  val connectionStatus: DriverConnectionStatus
    get() = checkConnection()

  /**
   * Connecting means a cluster list request that succeeds; its result is discarded, and any
   * failure propagates as an exception.
   */
  override fun connectInner(calledByUser: Boolean) {
    if (tunnel == null) {
      // When a handler comes back, it is tied to this client's disposal and kept, so later
      // connects reuse it and do not open a second tunnel.
      BdtSshTunnelService.createIfRequired(project, connectionData.tunnelData, httpUrl(connectionData), connectionData.innerId, false)?.let {
        Disposer.register(this, it)
        tunnel = it
        restClient.url = it.tunnelledUri.removeSuffix("/")
      }
    }
    get("/api/2.0/clusters/list", ClustersInfo::class.java)
  }

  /**
   * Sends the same request as the connect probe, but keeps the list.
   */
  val clusters: List<ClusterInfo>
    get() = get("/api/2.0/clusters/list", ClustersInfo::class.java).clusters

  fun getCluster(clusterId: String): ClusterInfo = get("/api/2.0/clusters/get".query("cluster_id" to clusterId), ClusterInfo::class.java)

  /**
   * The reply is read only for the new cluster's id.
   */
  fun createCluster(cluster: ClusterInfo): String = post("/api/2.0/clusters/create", cluster, ClusterIdResult::class.java).clusterId

  fun editCluster(cluster: ClusterInfo) = post("/api/2.0/clusters/edit", cluster)

  fun startCluster(clusterId: String) = post("/api/2.0/clusters/start", mapOf("cluster_id" to clusterId))

  fun restartCluster(clusterId: String) = post("/api/2.0/clusters/restart", mapOf("cluster_id" to clusterId))

  /** Terminates the cluster; it stays in the list as TERMINATED. */
  fun terminateCluster(clusterId: String) = post("/api/2.0/clusters/delete", mapOf("cluster_id" to clusterId))

  /**
   * Unlike terminateCluster, which posts to "delete", this posts to "permanent-delete".
   */
  fun deleteCluster(clusterId: String) = post("/api/2.0/clusters/permanent-delete", mapOf("cluster_id" to clusterId))

  fun resizeCluster(clusterId: String, numWorkers: Int) =
    post("/api/2.0/clusters/resize", mapOf("cluster_id" to clusterId, "num_workers" to numWorkers))

  val clusterRuntimeVersions: List<SparkVersion>
    get() = get("/api/2.0/clusters/spark-versions", ClusterSparkVersionResult::class.java).versions

  val clusterNodeTypes: List<ClusterNodeType>
    get() = get("/api/2.0/clusters/list-node-types", ClusterNodeTypesResult::class.java).nodeTypes

  fun getClusterLibraries(clusterId: String): List<LibraryFullStatus> =
    get("/api/2.0/libraries/cluster-status".query("cluster_id" to clusterId), ClusterLibrariesResult::class.java).libraryStatuses

  /**
   * The libraries pass through toJsonValue, so they enter the map body with their JSON field names
   * rather than as Kotlin objects.
   */
  fun installLibraries(clusterId: String, libraries: List<Library>) =
    post("/api/2.0/libraries/install", mapOf("cluster_id" to clusterId, "libraries" to toJsonValue(libraries)))

  val pools: List<PoolInfo>
    get() = get("/api/2.0/instance-pools/list", PoolsInfo::class.java).instance_pools

  fun createPool(pool: PoolInfo) = post("/api/2.0/instance-pools/create", pool)

  fun editPool(pool: PoolInfo) = post("/api/2.0/instance-pools/edit", pool)

  fun deletePool(poolId: String) = post("/api/2.0/instance-pools/delete", mapOf("instance_pool_id" to poolId))

  val jobs: List<JobInfo>
    get() = get("/api/2.0/jobs/list", JobsInfo::class.java).jobs

  fun createJob(settings: JobSettings): String = post("/api/2.0/jobs/create", settings, JobIdResult::class.java).jobId

  /**
   * Posts to the reset endpoint, which replaces the job's settings as a whole with new_settings,
   * again converted to plain JSON values.
   */
  fun editJob(jobId: String, settings: JobSettings) =
    post("/api/2.0/jobs/reset", mapOf("job_id" to jobId, "new_settings" to toJsonValue(settings)))

  fun deleteJob(jobId: String) = post("/api/2.0/jobs/delete", mapOf("job_id" to jobId))

  fun runJob(parameters: RunParameters) = post("/api/2.0/jobs/run-now", parameters)

  fun getJobRuns(jobId: String): List<JobRunInfo> = get("/api/2.0/jobs/runs/list".query("job_id" to jobId), JobsRuns::class.java).runs

  fun dbfsList(path: String): List<DbfsFile> = get("/api/2.0/dbfs/list".query("path" to path), DbfsList::class.java).files

  fun dbfsGetStatus(path: String): DbfsFile = get("/api/2.0/dbfs/get-status".query("path" to path), DbfsFile::class.java)

  fun dbfsMkdirs(path: String) = post("/api/2.0/dbfs/mkdirs", mapOf("path" to path))

  fun dbfsDelete(path: String, recursive: Boolean) = post("/api/2.0/dbfs/delete", mapOf("path" to path, "recursive" to recursive))

  fun dbfsMove(sourcePath: String, destinationPath: String) =
    post("/api/2.0/dbfs/move", mapOf("source_path" to sourcePath, "destination_path" to destinationPath))

  /** Opens an upload stream; the handle names it in the following calls. */
  fun dbfsCreateFile(path: String, overwrite: Boolean): Long =
    post("/api/2.0/dbfs/create", mapOf("path" to path, "overwrite" to overwrite), DbfsCreateResult::class.java).handle

  /** Appends a block of data (base64) to the upload stream. */
  fun dbfsAddBlock(handle: Long, base64Data: String) = post("/api/2.0/dbfs/add-block", mapOf("handle" to handle, "data" to base64Data))

  /**
   * Finishes the upload begun by dbfsCreateFile for this handle.
   */
  fun dbfsCloseUploadFile(handle: Long) = post("/api/2.0/dbfs/close", mapOf("handle" to handle))

  /**
   * offset and length go into the query as decimal text; each call returns one chunk.
   */
  fun dbfsReadChunk(path: String, offset: Long, length: Long): DbfsRead =
    get("/api/2.0/dbfs/read".query("path" to path, "offset" to offset.toString(), "length" to length.toString()), DbfsRead::class.java)

  /** The whole file, base64 encoded, read chunk by chunk. */
  fun dbfsReadFullFileAsBase64(path: String): String =
    Base64.getEncoder().encodeToString(DbfsInputStream(this, path, 0).use { it.readBytes() })

  fun workspaceList(path: String): List<ObjectInfo> =
    get("/api/2.0/workspace/list".query("path" to path), WorkspaceList::class.java).objects

  fun workspaceGetStatus(path: String): ObjectInfo = get("/api/2.0/workspace/get-status".query("path" to path), ObjectInfo::class.java)

  fun workspaceMkdirs(path: String) = post("/api/2.0/workspace/mkdirs", mapOf("path" to path))

  fun workspaceDelete(path: String, recursive: Boolean) = post("/api/2.0/workspace/delete", mapOf("path" to path, "recursive" to recursive))

  fun workspaceImport(info: ObjectImportInfo) = post("/api/2.0/workspace/import", info)

  /** The notebook's content in the format, decoded. */
  fun workspaceExport(path: String, format: DbExportFormat): ByteArray =
    Base64.getDecoder().decode(get("/api/2.0/workspace/export".query("path" to path, "format" to format.name), ExportResult::class.java).content)

  /**
   * The 1.2 endpoints use camelCase parameters such as clusterId and contextId, where 2.0 uses
   * snake_case. The returned id names the context in later command calls.
   */
  fun createExecutionContext(language: String, clusterId: String): String =
    post("/api/1.2/contexts/create", mapOf("language" to language, "clusterId" to clusterId), IdResult::class.java).id

  /** The status of the context, null when the cluster does not know it (any more). */
  fun getExecutionContextStatusOrNull(contextId: String, clusterId: String): ExecutionContextStatus? = try {
    get("/api/1.2/contexts/status".query("clusterId" to clusterId, "contextId" to contextId), ExecutionContextStatusResult::class.java).status
  }
  catch (e: Exception) {
    // Any failure, including network or authorization errors, also gives null.
    null
  }

  fun destroyExecutionContextStatus(contextId: String, clusterId: String) =
    post("/api/1.2/contexts/destroy", mapOf("contextId" to contextId, "clusterId" to clusterId))

  /**
   * langId is sent as "language" and content as "command". The returned id is used with
   * getCommandStatus and cancelCommand, together with the same context and cluster.
   */
  fun executeCommand(clusterId: String, contextId: String, langId: String, content: String): String =
    post("/api/1.2/commands/execute", mapOf("clusterId" to clusterId, "contextId" to contextId, "language" to langId, "command" to content),
         IdResult::class.java).id

  fun getCommandStatus(commandId: String, contextId: String, clusterId: String): ExecutionCommandInfo =
    get("/api/1.2/commands/status".query("clusterId" to clusterId, "contextId" to contextId, "commandId" to commandId),
        ExecutionCommandInfo::class.java)

  fun cancelCommand(commandId: String, contextId: String, clusterId: String) =
    post("/api/1.2/commands/cancel", mapOf("clusterId" to clusterId, "contextId" to contextId, "commandId" to commandId))

  /**
   * Names are appended as they are; values are URL-encoded as UTF-8 form data. For example,
   * "/x".query("path" to "/a b", "offset" to "0") gives "/x?path=%2Fa+b&offset=0".
   */
  private fun String.query(vararg params: Pair<String, String>) =
    this + "?" + params.joinToString("&") { (name, value) -> name + "=" + URLEncoder.encode(value, Charsets.UTF_8) }

  /**
   * Shared by every GET. The reply text is parsed into the class, and a reply that decodes to JSON
   * null throws.
   */
  private fun <T> get(uri: String, clazz: Class<T>): T = BdtJson.fromJsonToClass(restClient.performGetRequest(uri, headers), clazz)

  /**
   * A Map body is sent as it is; any other object is first converted to its JSON value form. That
   * object must therefore serialize to a JSON object, because a list or a plain value fails the
   * cast to Map.
   */
  private fun post(uri: String, body: Any): String {
    @Suppress("UNCHECKED_CAST")
    val data = (if (body is Map<*, *>) body else toJsonValue(body)) as Map<String, Any>
    return restClient.performPostData(uri, data, headers)
  }

  /**
   * A POST whose reply text is parsed into the class, failing in the same way as get.
   */
  private fun <T> post(uri: String, body: Any, clazz: Class<T>): T = BdtJson.fromJsonToClass(post(uri, body), clazz)

  /** The object as the maps, lists and values of its JSON, so that it goes into a request's body as the API names it. */
  private fun toJsonValue(value: Any): Any = BdtJson.fromJsonToClass(BdtJson.toJson(value), Any::class.java)

  /**
   * Holds the base64 content field of the export reply.
   */
  private class ExportResult(val content: String)

  /**
   * parseExecutionError goes through fromJsonToClassIfCan, so a body that is not matching JSON
   * also gives null rather than throwing.
   */
  companion object {
    /**
     * The error of a failed execution call, from the body of its response; null when the body holds none.
     */
    fun parseExecutionError(content: String?): ErrorExecutionMessage? =
      content?.let { BdtJson.fromJsonToClassIfCan(it, ErrorExecutionMessage::class.java) }
  }
}
