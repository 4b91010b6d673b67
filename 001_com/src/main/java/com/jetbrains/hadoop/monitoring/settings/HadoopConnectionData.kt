/*
 * Stores one Hadoop YARN connection's settings: SSH tunnel, basic auth and proxy options, with the
 * secrets kept as credentials under two ids. It creates the connection's HadoopMonitoringDriver
 * and its settings page, whose form shows only the name, URL and tunnel fields. copyFrom lets the
 * base class copy the shared fields first and then carries over the Hadoop-specific ones.
 */
package com.jetbrains.hadoop.monitoring.settings

import com.intellij.credentialStore.Credentials
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.connection.ProxyEnableType
import com.jetbrains.bigdatatools.common.connection.ProxyType
import com.jetbrains.bigdatatools.common.connection.tunnel.model.ConnectionSshTunnelDataLegacy
import com.jetbrains.bigdatatools.common.connection.tunnel.model.TunnelableData
import com.jetbrains.bigdatatools.common.monitoring.TunnableSettingsCustomizer
import com.jetbrains.bigdatatools.common.rfs.settings.RfsConnectionTestingBase
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionConfigurable
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionGroup
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionTesting
import com.jetbrains.bigdatatools.common.settings.fields.WrappedComponent
import com.jetbrains.bigdatatools.common.ui.MigPanel
import com.jetbrains.bigdatatools.rfs.settings.RemoteFsDriverProvider
import com.jetbrains.hadoop.monitoring.rfs.HadoopMonitoringDriver
import icons.BigdatatoolsHadoopMonitoringIcons
import javax.swing.Icon

/**
 * A connection to the web/REST port of a YARN ResourceManager.
 */
class HadoopConnectionData : RemoteFsDriverProvider(), TunnelableData {
  /**
   * Starts as the shared DEFAULT instance; copyFrom assigns the other connection's object by
   * reference.
   */
  override var tunnel: ConnectionSshTunnelDataLegacy = ConnectionSshTunnelDataLegacy.DEFAULT
  var enableBasicAuth: Boolean = false
  var proxyEnableType: ProxyEnableType = ProxyEnableType.DISABLED
  var proxyType: ProxyType = ProxyType.HTTP
  var proxyHost: String = ""
  var proxyPort: Int = 80
  var proxyAuthEnabled: Boolean = false

  /**
   * No backing field: the credentials are looked up by the PROXY_CREDENTIALS id on every read.
   */
  val proxyCredentials: Credentials?
    get() = getCredentials(PROXY_CREDENTIALS)

  /**
   * The ids under which this connection keeps credentials: the basic-auth one first, then the
   * proxy one.
   */
  override fun credentialIds(): List<String> = listOf("hadoop.monitoring.basic.auth.credentials", PROXY_CREDENTIALS)

  override fun getIcon(): Icon = BigdatatoolsHadoopMonitoringIcons.ToolWindowHadoop

  override fun createDriverImpl(project: Project?, isTest: Boolean): HadoopMonitoringDriver = HadoopMonitoringDriver(this, project)

  /**
   * The Hadoop fields are copied only when other is a HadoopConnectionData; for any other type
   * they keep their current values. Returns this so calls can be chained.
   */
  override fun copyFrom(other: ConnectionData): HadoopConnectionData {
    super.copyFrom(other)
    (other as? HadoopConnectionData)?.let {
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

  override fun createConfigurable(project: Project, parentGroup: ConnectionGroup): ConnectionConfigurable<HadoopConnectionData> =
    HadoopConnectionConfigurable(project, parentGroup)

  private class HadoopSettingsCustomizer(project: Project, connectionData: HadoopConnectionData, uiDisposable: Disposable)
    : TunnableSettingsCustomizer<HadoopConnectionData>(connectionData, project, uiDisposable) {
    // Auth and proxy properties get no field here, so the form can't edit them.
    override fun getDefaultFields(): List<WrappedComponent<in HadoopConnectionData>> = listOf(nameField, url, tunnelField)

    // The layout is built from the customizer's own name, url and tunnel fields, not from the
    // fields list: two rows, then the tunnel block.
    override fun getDefaultComponent(fields: List<WrappedComponent<in HadoopConnectionData>>, conn: HadoopConnectionData): MigPanel =
      MigPanel().apply {
        row(nameField)
        row(url)
        block(tunnelField.component)
      }
  }

  /**
   * Inner, so it is bound to this connection data. A single customizer serves both the form and
   * connection testing.
   */
  private inner class HadoopConnectionConfigurable(project: Project, parentGroup: ConnectionGroup)
    : ConnectionConfigurable<HadoopConnectionData>(this@HadoopConnectionData, project, parentGroup.icon) {
    private val settingsCustomizer = HadoopSettingsCustomizer(project, connectionData, disposable)
    override fun createSettingsCustomizer(): TunnableSettingsCustomizer<HadoopConnectionData> = settingsCustomizer
    override fun createConnectionTesting(): ConnectionTesting<HadoopConnectionData> = RfsConnectionTestingBase(project, settingsCustomizer)
  }

  companion object {
    private const val PROXY_CREDENTIALS = "hadoop.monitoring.proxy.basic.auth.credentials"
  }
}
