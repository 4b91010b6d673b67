/*
 * Describes one Databricks workspace connection for the settings and remote file system layers. It
 * reads the stored token, builds the driver and the settings page, and carries an SSH tunnel
 * setting that copyFrom passes between instances. The configurable it creates edits this very
 * object.
 */
package com.jetbrains.bigdatatools.databricks.rfs

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.connection.ConnectionConfig
import com.jetbrains.bigdatatools.common.connection.tunnel.model.ConnectionSshTunnelDataLegacy
import com.jetbrains.bigdatatools.common.connection.tunnel.model.TunnelableData
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionConfigurable
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionGroup
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionTesting
import com.jetbrains.bigdatatools.common.settings.connections.httpUrl
import com.jetbrains.bigdatatools.databricks.settings.DatabricksConnectionTesting
import com.jetbrains.bigdatatools.databricks.settings.DatabricksSettingsCustomizer
import com.jetbrains.bigdatatools.rfs.settings.RemoteFsDriverProvider
import icons.BigdatatoolsDatabricksIcons
import javax.swing.Icon

/**
 * A connection to a Databricks workspace: its URL and personal access token (kept in the password safe), optionally
 * through an SSH tunnel.
 */
class DatabricksConnectionData : RemoteFsDriverProvider(), TunnelableData {
  /**
   * Starts at DEFAULT; copyFrom carries it over from another connection of this type.
   */
  override var tunnel: ConnectionSshTunnelDataLegacy = ConnectionSshTunnelDataLegacy.DEFAULT

  /**
   * Empty string when no token credential is stored.
   */
  val token: String
    get() = getCredentials(TOKEN_CREDENTIALS)?.getPasswordAsString() ?: ""

  /**
   * The token id is the only credential this connection stores.
   */
  override fun credentialIds(): List<String> = listOf(TOKEN_CREDENTIALS)

  override fun getIcon(): Icon = BigdatatoolsDatabricksIcons.Databricks

  override fun createDriverImpl(project: Project?, isTest: Boolean): DatabricksDriver = DatabricksDriver(this, project)

  /**
   * Strips one trailing slash from the URL httpUrl builds, so a URL ending in / and the same URL
   * without it give the same config, paired with the group id.
   */
  fun toConnectionConfig(): ConnectionConfig = ConnectionConfig(httpUrl(this).removeSuffix("/"), groupId)

  /**
   * Base fields are copied first, and the tunnel only when the source is a
   * DatabricksConnectionData; this is returned for chaining.
   */
  override fun copyFrom(other: ConnectionData): DatabricksConnectionData {
    super.copyFrom(other)
    (other as? DatabricksConnectionData)?.let { tunnel = it.tunnel }
    return this
  }

  override fun createConfigurable(project: Project, parentGroup: ConnectionGroup): ConnectionConfigurable<DatabricksConnectionData> =
    DatabricksConnectionConfigurable(project, parentGroup)

  /**
   * An inner class, so the configurable edits the enclosing connection object.
   */
  private inner class DatabricksConnectionConfigurable(project: Project, parentGroup: ConnectionGroup)
    : ConnectionConfigurable<DatabricksConnectionData>(this@DatabricksConnectionData, project, parentGroup.icon) {
    // Built once so that the settings customizer and the connection tester share one instance.
    private val settingsCustomizer = DatabricksSettingsCustomizer(project, connectionData, disposable)
    override fun createSettingsCustomizer(): DatabricksSettingsCustomizer = settingsCustomizer
    override fun createConnectionTesting(): ConnectionTesting<DatabricksConnectionData> =
      DatabricksConnectionTesting(project, settingsCustomizer)
  }

  companion object {
    /** The id the settings page stores the token under. */
    const val TOKEN_CREDENTIALS = "Databrics.TokenId"
  }
}
