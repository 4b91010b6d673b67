/*
 * Holds one remote server connection's settings as a serializable value whose only mutable field
 * is enabled. Display names and the HTTP and WebSocket endpoints are derived from the stored url
 * through BdtUrlUtils. Proxy settings are resolved once, when the object is built, from the chosen
 * enable type.
 */
package com.intellij.bigdatatools.zeppelin.settings

import com.intellij.credentialStore.Credentials
import com.jetbrains.bigdatatools.common.connection.BdtSystemProxy
import com.jetbrains.bigdatatools.common.connection.ProxyEnableType
import com.jetbrains.bigdatatools.common.connection.ProxySettings
import com.jetbrains.bigdatatools.common.connection.ProxyType
import com.jetbrains.bigdatatools.common.connection.tunnel.model.ConnectionSshTunnelDataLegacy as ConnectionSshTunnelInfo
import com.jetbrains.bigdatatools.common.util.BdtUrlUtils
import java.io.Serializable

data class RemoteConfig(val id: String,
                        val name: String,
                        val url: String,
                        val defaultNotebookName: String,
                        val sparkVersion: String,
                        val scalaVersion: String,
                        val hadoopVersion: String,

                        val zeppelinUser: Credentials?,
                        val anonymous: Boolean,

                        val nginxUser: Credentials?,
                        val enableBasicAuth: Boolean,

                        val proxyEnableType: ProxyEnableType,
                        val proxyHost: String,
                        val proxyPort: Int,
                        val proxyAuth: Credentials?,
                        val proxyType: ProxyType,

                        val enableIntellijIntegration: Boolean,

                        val tunnelInfo: ConnectionSshTunnelInfo,

                        var enabled: Boolean,

                        val isProjectLevel: Boolean,
                        val enableSystemNotification: Boolean = true,
                        val notifyAfterTimeout: Int = 60) : Serializable {
  /**
   * Falls back to the full HTTP url when name is empty or only whitespace.
   */
  val showedName: String
    get() = if (name.isNotBlank()) name else getFullHttpUrl()

  fun getFullHttpUrl(): String = BdtUrlUtils.getFullHttpUrl(url)

  fun getFullWsUrl(): String = "ws" + getFullHttpUrl().removePrefix("http") + "/ws"

  /**
   * Uses the raw name and url, unlike showedName, so a blank name gives "(url)".
   */
  val nameWithAddress: String get() = "$name($url)"

  /**
   * Evaluated once at construction and stored, and DISABLED yields null, so callers must handle a
   * missing proxy.
   */
  val proxySettings = when (proxyEnableType) {
    ProxyEnableType.GLOBAL -> BdtSystemProxy.getIdeaProxySettings(getFullHttpUrl())
    ProxyEnableType.CUSTOM -> ProxySettings(proxyType, proxyHost, proxyPort, proxyAuth)
    ProxyEnableType.DISABLED -> null
  }

  companion object {
    fun getUrlToNote(httpUrl: String, noteId: String): String = "$httpUrl/#/notebook/$noteId"
  }
}
