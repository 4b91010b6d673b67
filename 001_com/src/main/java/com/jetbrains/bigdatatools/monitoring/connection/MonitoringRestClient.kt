/*
 * Base for REST-backed monitoring clients: builds a RestClient from the config, reports its URL as
 * the real URI, and disposes it with this object.
 */
package com.jetbrains.bigdatatools.monitoring.connection

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.connection.ConnectionConfig
import com.jetbrains.bigdatatools.connection.RestClient
import kotlin.Pair

abstract class MonitoringRestClient(project: Project?, private val config: ConnectionConfig) : MonitoringClient(project) {
  protected val restClient: RestClient = RestClient(config)

  override fun getRealUri(): String {
    return restClient.url
  }

  init {
    Disposer.register(this, restClient)
  }

  protected fun String.withQuery(vararg queries: Pair<String, String?>): String {
    // Pairs with a null or blank value are dropped, so ("a","1"),("b",null) gives "url?a=1"; if
    // none remain the string comes back unchanged.
    val query = queries.filter { !it.second.isNullOrBlank() }.joinToString(separator = "&") { "${it.first}=${it.second}" }
    return if (!query.isBlank()) "$this?$query"
    else this
  }
}
