/*
 * Holds the settings of one Flink connection (SSH tunnel, basic auth and proxy) and turns them
 * into a ConnectionConfig in toConnectionConfig. Secrets are not fields. They are stored under the
 * two fixed ids in the companion and read through getCredentials only when the matching switch is
 * on. The driver from createDriverImpl and the settings page from createConfigurable are both
 * given this same object. copyFrom copies every Flink field after the base class has copied its
 * own.
 */
package com.jetbrains.bigdatatools.flink.rfs

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.connection.BdtSystemProxy
import com.jetbrains.bigdatatools.common.connection.ConnectionConfig
import com.jetbrains.bigdatatools.common.connection.ProxyEnableType
import com.jetbrains.bigdatatools.common.connection.ProxySettings
import com.jetbrains.bigdatatools.common.connection.ProxyType
import com.jetbrains.bigdatatools.common.connection.tunnel.model.ConnectionSshTunnelDataLegacy
import com.jetbrains.bigdatatools.common.connection.tunnel.model.TunnelableData
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionConfigurable
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionGroup
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionTesting
import com.jetbrains.bigdatatools.common.settings.connections.httpUrl
import com.jetbrains.bigdatatools.flink.settings.FlinkConnectionDataRfsConnectionTestingBase
import com.jetbrains.bigdatatools.flink.settings.FlinkSettingsCustomizer
import com.jetbrains.bigdatatools.rfs.settings.RemoteFsDriverProvider
import icons.BigdatatoolsFlinkIcons
import javax.swing.Icon

/**
 * A connection to the REST API of a Flink cluster (its job manager's web port).
 */
class FlinkConnectionData : RemoteFsDriverProvider(), TunnelableData {
  override var tunnel: ConnectionSshTunnelDataLegacy = ConnectionSshTunnelDataLegacy.DEFAULT
  var enableBasicAuth: Boolean = false
  /**
   * GLOBAL asks BdtSystemProxy for the IDE proxy of the URL, CUSTOM builds a proxy from the four
   * fields below, and DISABLED passes none.
   */
  var proxyEnableType: ProxyEnableType = ProxyEnableType.DISABLED
  var proxyType: ProxyType = ProxyType.HTTP
  var proxyHost: String = ""
  var proxyPort: Int = 80
  /**
   * Read only with CUSTOM: when true, the credentials stored under PROXY_CREDENTIALS are added to
   * the proxy.
   */
  var proxyAuthEnabled: Boolean = false

  override fun credentialIds(): List<String> = listOf(BASIC_AUTH_CREDENTIALS, PROXY_CREDENTIALS)

  override fun getIcon(): Icon = BigdatatoolsFlinkIcons.Flink

  override fun createDriverImpl(project: Project?, isTest: Boolean): FlinkDriver = FlinkDriver(this, project)

  fun toConnectionConfig(): ConnectionConfig {
    // removeSuffix drops just one trailing slash, so a URL ending in two slashes still keeps one.
    val url = httpUrl(this).removeSuffix("/")
    val proxy = when (proxyEnableType) {
      ProxyEnableType.GLOBAL -> BdtSystemProxy.getIdeaProxySettings(url)
      // Only the host is trimmed, so stray spaces typed around it do not reach the proxy settings;
      // the port is used as it is.
      ProxyEnableType.CUSTOM -> ProxySettings(proxyType, proxyHost.trim(), proxyPort,
                                              if (proxyAuthEnabled) getCredentials(PROXY_CREDENTIALS) else null)
      ProxyEnableType.DISABLED -> null
    }
    return ConnectionConfig(url, groupId, if (enableBasicAuth) getCredentials(BASIC_AUTH_CREDENTIALS) else null, proxy)
  }

  /**
   * Fields of another connection type are ignored, which leaves only the base copy; this is
   * returned for chaining.
   */
  override fun copyFrom(other: ConnectionData): FlinkConnectionData {
    super.copyFrom(other)
    (other as? FlinkConnectionData)?.let {
      tunnel = it.tunnel
      enableBasicAuth = it.enableBasicAuth
      proxyEnableType = it.proxyEnableType
      proxyType = it.proxyType
      proxyHost = it.proxyHost
      proxyPort = it.proxyPort
      proxyAuthEnabled = it.proxyAuthEnabled
    }
    return this
  }

  override fun createConfigurable(project: Project, parentGroup: ConnectionGroup): ConnectionConfigurable<FlinkConnectionData> =
    FlinkConnectionConfigurable(project, parentGroup)

  private inner class FlinkConnectionConfigurable(project: Project, parentGroup: ConnectionGroup)
    : ConnectionConfigurable<FlinkConnectionData>(this@FlinkConnectionData, project, parentGroup.icon) {
    // One customizer instance serves both the settings page and the connection test below.
    private val settingsCustomizer = FlinkSettingsCustomizer(project, connectionData, disposable)
    override fun createSettingsCustomizer(): FlinkSettingsCustomizer = settingsCustomizer
    override fun createConnectionTesting(): ConnectionTesting<FlinkConnectionData> =
      FlinkConnectionDataRfsConnectionTestingBase(project, settingsCustomizer)
  }

  companion object {
    /**
     * Changing either id loses the credentials saved under the old one.
     */
    private const val BASIC_AUTH_CREDENTIALS = "flink.basic.auth.credentials"
    private const val PROXY_CREDENTIALS = "flink.proxy.basic.auth.credentials"
  }
}
