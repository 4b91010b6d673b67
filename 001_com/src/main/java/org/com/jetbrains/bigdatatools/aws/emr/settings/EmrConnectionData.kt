/*
 * Settings of an EMR connection: it extends the AWS-compatible data with the DEFAULT
 * authentication type, a us-east-1 region default and a map of attached connections. It creates
 * the EmrDriver and a configurable whose settings UI and connection test share one settings
 * customizer.
 */
package org.com.jetbrains.bigdatatools.aws.emr.settings

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionConfigurable
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionGroup
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionTesting
import org.com.jetbrains.bigdatatools.aws.common.connection.auth.AuthenticationType
import org.com.jetbrains.bigdatatools.aws.common.settings.AwsCompatibleConnectionData
import org.com.jetbrains.bigdatatools.aws.emr.rfs.EmrDriver
import org.jetbrains.hdfsplugin.icons.Icons
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle
import software.amazon.awssdk.regions.Region
import javax.swing.Icon

/**
 * A connection to the EMR service of one region; the connections it created for a cluster's applications are kept
 * by cluster id and application name.
 */
class EmrConnectionData : AwsCompatibleConnectionData(AuthenticationType.DEFAULT.id, HdfsMessagesBundle.message("group.name.emr")) {
  /**
   * Replaces the base class's empty default.
   */
  override var region: String = Region.US_EAST_1.id()

  /**
   * Starts empty for each new connection.
   */
  var attachedConnections: MutableMap<String, MutableMap<String, String>> = mutableMapOf()

  override fun getIcon(): Icon = Icons.EMR_ICON

  /**
   * isTest is ignored; tests get the same EmrDriver.
   */
  override fun createDriverImpl(project: Project?, isTest: Boolean): EmrDriver = EmrDriver(this, project)

  override fun createConfigurable(project: Project, parentGroup: ConnectionGroup): ConnectionConfigurable<EmrConnectionData> =
    object : ConnectionConfigurable<EmrConnectionData>(this, project, parentGroup.icon) {
      // Built once per configurable so that createSettingsCustomizer and the connection test work
      // on the same instance.
      private val settingsCustomizer = EmrSettingsCustomizer(connectionData, disposable)
      override fun createSettingsCustomizer(): EmrSettingsCustomizer = settingsCustomizer
      override fun createConnectionTesting(): ConnectionTesting<EmrConnectionData> = EmrConnectionTesting(project, settingsCustomizer)
    }

  /**
   * Only the base class's copy runs; returning this gives callers the EmrConnectionData type.
   */
  override fun copyFrom(other: ConnectionData): EmrConnectionData {
    super.copyFrom(other)
    return this
  }
}
