/*
 * Base for monitoring clients that talk over REST. It builds a RestClient from the config,
 * disposes it along with this client, and reports its URL as the real address.
 */
package com.jetbrains.bigdatatools.common.monitoring.connection

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.common.connection.BdtRestExceptionHelper
import com.jetbrains.bigdatatools.common.connection.ConnectionConfig
import com.jetbrains.bigdatatools.common.connection.RestClient

abstract class MonitoringRestClient(project: Project?, private val config: ConnectionConfig) : MonitoringClient(project) {

  val restClient = RestClient(config).also { Disposer.register(this, it) }

  protected val restExceptionHelper = BdtRestExceptionHelper()

  override val realUri: String
    get() = restClient.url

  protected fun String.withQuery(vararg queries : Pair<String, String?>) : String {
    // Null or blank values are dropped and nothing is URL-encoded. For example, "/jobs" with
    // state=RUNNING and user=null gives "/jobs?state=RUNNING".
    val query = queries.filter { !it.second.isNullOrBlank() }.joinToString("&") { "${it.first}=${it.second}" }
    return if (query.isNotBlank())
      "$this?$query"
    else
      this
  }
}
