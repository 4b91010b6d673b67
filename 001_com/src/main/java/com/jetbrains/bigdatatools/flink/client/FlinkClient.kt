/*
 * Wraps a generic REST client for one Flink connection. connectInner opens an SSH tunnel when the
 * connection needs one and then probes /overview. The getters issue GET requests for jobs,
 * checkpoints, task managers, logs and jars. JSON answers are mapped onto small private wrapper
 * classes whose property names match the top-level fields, while text endpoints return the body
 * unchanged. Ids placed into paths are URL-encoded first.
 */
package com.jetbrains.bigdatatools.flink.client

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.common.connection.tunnel.BdtSshTunnelService
import com.jetbrains.bigdatatools.common.connection.tunnel.UriTunnelHandler
import com.jetbrains.bigdatatools.common.monitoring.connection.MonitoringRestClient
import com.jetbrains.bigdatatools.common.settings.connections.httpUrl
import com.jetbrains.bigdatatools.common.util.BdtJson
import com.jetbrains.bigdatatools.flink.model.FlinkJar
import com.jetbrains.bigdatatools.flink.model.FlinkJob
import com.jetbrains.bigdatatools.flink.model.FlinkTaskManager
import com.jetbrains.bigdatatools.flink.model.JobCheckpoints
import com.jetbrains.bigdatatools.flink.rfs.FlinkConnectionData
import java.net.URLEncoder

/**
 * Reads the REST API of a Flink cluster.
 */
class FlinkClient(project: Project?, private val connectionData: FlinkConnectionData)
  : MonitoringRestClient(project, connectionData.toConnectionConfig()) {
  /**
   * Set on the first connect that gets a tunnel from createIfRequired, then disposed with the
   * client; while it stays null, every connect asks again.
   */
  private var tunnel: UriTunnelHandler? = null

  override fun connectInner(calledByUser: Boolean) {
    if (tunnel == null) {
      BdtSshTunnelService.createIfRequired(project, connectionData.tunnelData, httpUrl(connectionData), connectionData.innerId, false)?.let {
        Disposer.register(this, it)
        tunnel = it
        // Later requests go to the tunnel's local address; the trailing slash is dropped so that
        // paths beginning with '/' do not produce a double slash.
        restClient.url = it.tunnelledUri.removeSuffix("/")
      }
    }
    // The answer is thrown away; only an exception from the request matters, and it reaches the
    // caller.
    restClient.performGetRequest("/overview")
  }

  /**
   * The answer wraps the list in a top-level 'jobs' field, which is unwrapped here.
   */
  fun getJobs(): List<FlinkJob> = get("/jobs/overview", JobsOverview::class.java).jobs

  fun getCheckpoints(jobId: String): JobCheckpoints = get("/jobs/${encode(jobId)}/checkpoints", JobCheckpoints::class.java)

  fun getTaskManagers(): List<FlinkTaskManager> = get("/taskmanagers", TaskManagers::class.java).taskmanagers

  fun getJobManagerStdOut(): String = restClient.performGetRequest("/jobmanager/stdout")

  fun getTaskManagerLog(taskManagerId: String): String = restClient.performGetRequest("/taskmanagers/${encode(taskManagerId)}/log")

  fun getTaskManagerStdOut(taskManagerId: String): String = restClient.performGetRequest("/taskmanagers/${encode(taskManagerId)}/stdout")

  /**
   * The threads of the task manager, each as the text the server gives for it.
   */
  fun getTaskManagerThreadDump(taskManagerId: String): String =
    get("/taskmanagers/${encode(taskManagerId)}/thread-dump", ThreadDump::class.java).threadInfos.joinToString("") { it.stringifiedThreadInfo }

  fun getJars(): List<FlinkJar> = get("/jars", Jars::class.java).files

  fun uploadJar(path: String) = restClient.performPostJarFile("/jars/upload", path)

  /**
   * URLEncoder applies form encoding, so for example 'a b' becomes 'a+b' and '/' becomes '%2F'.
   */
  private fun encode(id: String) = URLEncoder.encode(id, Charsets.UTF_8)

  /**
   * Reads the whole body as text, then maps it onto clazz with BdtJson.
   */
  private fun <T> get(uri: String, clazz: Class<T>): T = BdtJson.fromJsonToClass(restClient.performGetRequest(uri), clazz)

  /**
   * Parse targets only: each property name matches a top-level field of one endpoint's JSON
   * answer.
   */
  private class JobsOverview(val jobs: List<FlinkJob>)
  private class TaskManagers(val taskmanagers: List<FlinkTaskManager>)
  private class Jars(val files: List<FlinkJar>)
  private class ThreadDump(val threadInfos: List<ThreadInfo>)
  private class ThreadInfo(val stringifiedThreadInfo: String)
}
