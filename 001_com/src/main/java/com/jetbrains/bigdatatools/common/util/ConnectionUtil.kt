package com.jetbrains.bigdatatools.common.util

import com.intellij.credentialStore.Credentials
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.settings.CommonSettingsKeys
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.manager.RfsConnectionDataManager
import org.apache.http.HttpHeaders
import java.util.Base64

/**
 * Walks causes to the first one carrying a message; a repeated cause ends the walk.
 */
fun Throwable.toPresentableText() : String{
  var cause : Throwable = this
  val antiCyclic = arrayListOf<Throwable>()
  while (cause.message == null) {
    val next = cause.cause ?:
               break
    if (next in antiCyclic)
      break
    antiCyclic.add(cause)
    cause = next
  }

  return cause::class.java.simpleName + (if (cause.message != null) ": ${cause.message}" else "")
}

object ConnectionUtil {
  fun createBasicAuth(credentials: Credentials): Map<String, String> {
    val token = "${credentials.userName ?: ""}:${credentials.passwordAsString ?: ""}"
    return mapOf(HttpHeaders.AUTHORIZATION to "Basic " + Base64.getEncoder().encodeToString(token.toByteArray(Charsets.UTF_8)))
  }

  fun enableConnection(project: Project?, connection: ConnectionData): Boolean {
    if (connection.isEnabled) return false
    modifyConnection(project, connection, enable = true)
    return true
  }

  fun modifyConnection(project: Project?, connection: ConnectionData, enable: Boolean) {
    connection.isEnabled = enable
    RfsConnectionDataManager.getInstance()?.modifyConnection(project, connection, listOf(CommonSettingsKeys.ENABLED_KEY))
  }
}
