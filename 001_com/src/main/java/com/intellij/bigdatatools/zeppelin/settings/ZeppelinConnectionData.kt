/*
 * Keeps the Zeppelin fields a connection stores beyond those of its base provider, and builds the
 * connection's driver and settings page from itself. The proxy that callers get is derived from
 * proxyEnableType each time proxySettings is read, so changing a field takes effect on the next
 * read. copyFrom fills the base fields first and then these fields.
 */
package com.intellij.bigdatatools.zeppelin.settings

import com.intellij.bigdatatools.zeppelin.drivers.ZeppelinDriver
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.connection.BdtSystemProxy
import com.jetbrains.bigdatatools.common.connection.ProxyEnableType
import com.jetbrains.bigdatatools.common.connection.ProxySettings
import com.jetbrains.bigdatatools.common.connection.ProxyType
import com.jetbrains.bigdatatools.common.rfs.statistics.DriverType
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionConfigurable
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionGroup
import com.jetbrains.bigdatatools.common.settings.connections.httpUrl
import com.jetbrains.bigdatatools.rfs.settings.RemoteFsDriverProvider
import javax.swing.Icon

/**
 * A Zeppelin server connection: its URI, whether it logs in (the user and password are the connection's credentials)
 * and its proxy, read the same way as RemoteConfig reads them.
 */
class ZeppelinConnectionData : RemoteFsDriverProvider() {
  /**
   * When true, the settings page hides the user and password fields.
   */
  var anonymous: Boolean = true
  var ztoolsEnabled: Boolean = false
  var proxyEnableType: ProxyEnableType = ProxyEnableType.DISABLED
  var proxyType: ProxyType = ProxyType.HTTP
  var proxyHost: String = ""
  /**
   * Read only when proxyEnableType is CUSTOM, as are proxyType and proxyHost; the default 0 is no
   * usable port.
   */
  var proxyPort: Int = 0

  /**
   * GLOBAL asks the IDE's proxy settings for this connection's HTTP URL. CUSTOM builds the proxy
   * from the fields here and the credentials stored under PROXY_CREDENTIALS. DISABLED gives null,
   * so no proxy is used.
   */
  val proxySettings: ProxySettings?
    get() = when (proxyEnableType) {
      ProxyEnableType.GLOBAL -> BdtSystemProxy.getIdeaProxySettings(httpUrl(this))
      ProxyEnableType.CUSTOM -> ProxySettings(proxyType, proxyHost, proxyPort, getCredentials(PROXY_CREDENTIALS))
      ProxyEnableType.DISABLED -> null
    }

  override fun getIcon(): Icon = ZeppelinDriver.driverIcon

  override fun createDriverImpl(project: Project?, isTest: Boolean): ZeppelinDriver = ZeppelinDriver(project, this, isTest)

  override fun createConfigurable(project: Project, parentGroup: ConnectionGroup): ConnectionConfigurable<ZeppelinConnectionData> =
    ZeppelinConnectionConfigurable(this, project)

  override fun rfsDriverType(): DriverType = DriverType.ZEPPELIN

  /**
   * PROXY_CREDENTIALS is the id under which proxySettings reads the credentials of a CUSTOM proxy.
   */
  override fun credentialIds(): List<String> = listOf("", PROXY_CREDENTIALS)

  /**
   * Returns this so calls can be chained. When other is a different kind of ConnectionData, only
   * the base fields are copied and the Zeppelin fields keep their current values.
   */
  override fun copyFrom(other: ConnectionData): ConnectionData {
    super.copyFrom(other)
    if (other is ZeppelinConnectionData) {
      anonymous = other.anonymous
      ztoolsEnabled = other.ztoolsEnabled
      proxyEnableType = other.proxyEnableType
      proxyType = other.proxyType
      proxyHost = other.proxyHost
      proxyPort = other.proxyPort
    }
    return this
  }

  companion object {
    private const val PROXY_CREDENTIALS = "proxy"
  }
}
