/*
 * Maps Spark REST answers to data classes: the applications, filtered by the server, and per
 * application its jobs, stages, tasks, executors, RDD storage, environment and SQL queries. A
 * connect opens an SSH tunnel on first use when the settings need one, then requests the version,
 * so an unreachable server fails the connect. Every request goes through the shared restClient
 * with the API root prefixed; get reads a single object and getList reads an array.
 */
package com.jetbrains.spark.monitoring.client

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.common.connection.ConnectionConfig
import com.jetbrains.bigdatatools.common.connection.tunnel.BdtSshTunnelService
import com.jetbrains.bigdatatools.common.connection.tunnel.UriTunnelHandler
import com.jetbrains.bigdatatools.common.monitoring.connection.MonitoringRestClient
import com.jetbrains.bigdatatools.common.monitoring.data.model.FilterModel
import com.jetbrains.bigdatatools.common.settings.connections.httpUrl
import com.jetbrains.bigdatatools.common.util.BdtJson
import com.jetbrains.spark.monitoring.data.ApplicationEnvironmentInfo
import com.jetbrains.spark.monitoring.data.ApplicationInfo
import com.jetbrains.spark.monitoring.data.ApplicationStatus
import com.jetbrains.spark.monitoring.data.ExecutorSummary
import com.jetbrains.spark.monitoring.data.JobData
import com.jetbrains.spark.monitoring.data.PresentableApplicationInfo
import com.jetbrains.spark.monitoring.data.RDDStorageInfo
import com.jetbrains.spark.monitoring.data.SqlInfo
import com.jetbrains.spark.monitoring.data.StageData
import com.jetbrains.spark.monitoring.data.TaskData
import com.jetbrains.spark.monitoring.data.VersionInfo
import com.jetbrains.spark.monitoring.settings.SparkConnectionData
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

/**
 * Reads the REST API (/api/v1) of a Spark web UI or History Server.
 */
class SparkMonitoringClient(project: Project?, private val connectionData: SparkConnectionData)
  : MonitoringRestClient(project, ConnectionConfig(httpUrl(connectionData).removeSuffix("/"), connectionData.groupId)) {
  /**
   * Once set, later connects keep this tunnel and the base URL it gave.
   */
  private var tunnel: UriTunnelHandler? = null

  override fun connectInner(calledByUser: Boolean) {
    if (tunnel == null) {
      BdtSshTunnelService.createIfRequired(project, connectionData.tunnelData, httpUrl(connectionData), connectionData.innerId, false)?.let {
        Disposer.register(this, it)
        tunnel = it
        // The trailing slash is dropped, as in the constructor, because every path starts with
        // one.
        restClient.url = it.tunnelledUri.removeSuffix("/")
      }
    }
    getVersion()
  }

  fun getVersion(): VersionInfo = get("/version", VersionInfo::class.java)

  /**
   * The applications that pass the filters (limit, status, start and end dates), as the server filters them.
   */
  fun getApplications(filters: FilterModel): List<PresentableApplicationInfo> {
    // The filter holds an ApplicationStatus name; valueOf throws IllegalArgumentException for any
    // other string, and a missing filter leaves status null.
    val status = (filters.getFilter(PresentableApplicationInfo.STATES_FILTER) as? String)?.let { ApplicationStatus.valueOf(it).restName }
    // A null value stands for an unset filter; date returns null for anything that isn't a Long.
    val uri = "/applications".withQuery(
      "status" to status,
      "minDate" to date(filters.getFilter(PresentableApplicationInfo.STARTED_BEGIN_FILTER)),
      "maxDate" to date(filters.getFilter(PresentableApplicationInfo.STARTED_END_FILTER)),
      "minEndDate" to date(filters.getFilter(PresentableApplicationInfo.FINISHED_BEGIN_FILTER)),
      "maxEndDate" to date(filters.getFilter(PresentableApplicationInfo.FINISHED_END_FILTER)),
      "limit" to filters.getFilter(PresentableApplicationInfo.LIMIT_FILTER)?.toString(),
    )
    return getList(uri, ApplicationInfo::class.java).map { PresentableApplicationInfo.of(it) }
  }

  fun getJobs(applicationId: String): List<JobData> = getList("${app(applicationId)}/jobs", JobData::class.java)

  fun getStages(applicationId: String): List<StageData> = getList("${app(applicationId)}/stages", StageData::class.java)

  /**
   * The task list of one stage attempt is requested with length set to TASKS_LIMIT, which is 1000.
   */
  fun getTasks(applicationId: String, stageId: Int, attemptId: Int): List<TaskData> =
    getList("${app(applicationId)}/stages/$stageId/$attemptId/taskList?length=$TASKS_LIMIT", TaskData::class.java)

  /**
   * allexecutors also returns executors that have ended, not only the active ones.
   */
  fun getExecutors(applicationId: String): List<ExecutorSummary> = getList("${app(applicationId)}/allexecutors", ExecutorSummary::class.java)

  fun getStorages(applicationId: String): List<RDDStorageInfo> = getList("${app(applicationId)}/storage/rdd", RDDStorageInfo::class.java)

  fun getEnvironment(applicationId: String): ApplicationEnvironmentInfo =
    get("${app(applicationId)}/environment", ApplicationEnvironmentInfo::class.java)

  fun getSqls(applicationId: String): List<SqlInfo> = getList("${app(applicationId)}/sql", SqlInfo::class.java)

  /**
   * The id is URL-encoded as UTF-8 so it stays one path segment; e.g. "app 1" becomes "app+1".
   */
  private fun app(applicationId: String) = "/applications/" + URLEncoder.encode(applicationId, Charsets.UTF_8)

  private fun <T> get(uri: String, clazz: Class<T>): T = BdtJson.fromJsonToClass(restClient.performGetRequest(API + uri), clazz)

  private fun <T> getList(uri: String, clazz: Class<T>): List<T> = BdtJson.fromJsonArray(restClient.performGetRequest(API + uri), clazz)

  /**
   * The server reads dates as "yyyy-MM-ddTHH:mm:ss.SSSGMT".
   */
  private fun date(value: Any?): String? = (value as? Long)?.let {
    // The Long is read as epoch milliseconds and printed in GMT, e.g. 0 becomes
    // 1970-01-01T00:00:00.000GMT; each call creates a new formatter.
    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'GMT'").apply { timeZone = TimeZone.getTimeZone("GMT") }.format(Date(it))
  }

  companion object {
    private const val API = "/api/v1"
    private const val TASKS_LIMIT = 1000
  }
}
