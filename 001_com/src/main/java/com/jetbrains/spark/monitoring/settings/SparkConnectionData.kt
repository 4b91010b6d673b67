/*
 * Defines the Spark connection type: its icon, an SSH tunnel setting, the driver that reads
 * monitoring data, and the settings form with connection testing. The form's customizer is made
 * once per configurable and shared between the form and the test, so both use one
 * SparkSettingsCustomizer bound to this connection.
 */
package com.jetbrains.spark.monitoring.settings

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.connection.tunnel.model.ConnectionSshTunnelDataLegacy
import com.jetbrains.bigdatatools.common.connection.tunnel.model.TunnelableData
import com.jetbrains.bigdatatools.common.rfs.settings.RfsConnectionTestingBase
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionConfigurable
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionGroup
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionTesting
import com.jetbrains.bigdatatools.rfs.settings.RemoteFsDriverProvider
import com.jetbrains.spark.monitoring.rfs.driver.SparkMonitoringDriver
import icons.BigdatatoolsSparkMonitoringIcons
import javax.swing.Icon

/**
 * A connection to the web UI (or History Server) of Spark, whose REST API the monitoring reads.
 */
class SparkConnectionData : RemoteFsDriverProvider(), TunnelableData {
  override var tunnel: ConnectionSshTunnelDataLegacy = ConnectionSshTunnelDataLegacy.DEFAULT

  override fun getIcon(): Icon = BigdatatoolsSparkMonitoringIcons.Spark

  /**
   * Returns a new SparkMonitoringDriver bound to this data and the given project, which may be
   * null; isTest is not passed on.
   */
  override fun createDriverImpl(project: Project?, isTest: Boolean): SparkMonitoringDriver = SparkMonitoringDriver(this, project)

  /**
   * Base fields are copied first, then the tunnel only when other is also a SparkConnectionData;
   * otherwise this keeps its own tunnel. Returns this for chaining.
   */
  override fun copyFrom(other: com.jetbrains.bigdatatools.common.settings.connections.ConnectionData): SparkConnectionData {
    super.copyFrom(other)
    (other as? SparkConnectionData)?.let { tunnel = it.tunnel }
    return this
  }

  override fun createConfigurable(project: Project, parentGroup: ConnectionGroup): ConnectionConfigurable<SparkConnectionData> =
    SparkConnectionConfigurable(project, parentGroup)

  private inner class SparkConnectionConfigurable(project: Project, parentGroup: ConnectionGroup)
    : ConnectionConfigurable<SparkConnectionData>(this@SparkConnectionData, project, parentGroup.icon) {
    // Built once with the configurable and passed both to the form and to
    // RfsConnectionTestingBase.
    private val settingsCustomizer = SparkSettingsCustomizer(project, connectionData, disposable)
    override fun createSettingsCustomizer(): SparkSettingsCustomizer = settingsCustomizer
    override fun createConnectionTesting(): ConnectionTesting<SparkConnectionData> =
      RfsConnectionTestingBase(project, settingsCustomizer)
  }
}
