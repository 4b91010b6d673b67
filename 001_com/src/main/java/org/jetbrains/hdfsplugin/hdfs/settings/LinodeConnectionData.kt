/*
 * Defines the Linode flavour of an S3-compatible connection, defaulting to key-pair authentication
 * and the default Linode region. The stored region code is the single source of the endpoint:
 * driver creation maps it through LinodeRegions to a URL. The deprecated endpoint property only
 * migrates old saved values into region.
 */
package org.jetbrains.hdfsplugin.hdfs.settings

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.statistics.DriverType
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionConfigurable
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionGroup
import javax.swing.Icon
import org.com.jetbrains.bigdatatools.aws.common.connection.auth.AuthenticationType
import org.com.jetbrains.bigdatatools.linode.LinodeDriver
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

class LinodeConnectionData(activeAuthenticationType: String = AuthenticationType.KEY_PAIR.id) :
  S3CompatibleConnectionData(
    activeAuthenticationType,
    HdfsMessagesBundle.message("group.name.linode")) {

  override var region = LinodeRegions.DEFAULT.id

  override fun getIcon(): Icon = LinodeDriver.getDriverIcon()

  override fun rfsDriverType(): DriverType = DriverType.LINODE

  /**
   * Any non-blank value is translated into a region and then cleared. For example, "Frankfurt
   * (eu-central-1.linodeobjects.com)" sets region to "eu-central-1". An unrecognised string falls
   * back to DEFAULT, and a blank value is stored unchanged.
   */
  @Deprecated("Use region")
  var endpoint: String = ""
    set(value) {
      field = value
      if (value.isNotBlank()) {
        region = LinodeRegions.getFromDeprecated(value)?.id ?: LinodeRegions.DEFAULT.id
        field = ""
      }
    }

  /**
   * The connection is updated before the region lookup. A region code that LinodeRegions does not
   * know makes error() throw IllegalStateException instead of creating a driver.
   */
  override fun createDriverImpl(project: Project?, isTest: Boolean): Driver {
    updateConnOnDriverInit(project)
    return LinodeRegions.getByCode(region)?.endpoint?.let { regionEndpoint ->
      LinodeDriver(project, regionEndpoint, isTest, this)
    }
           ?: error(HdfsMessagesBundle.message("cannot.find.linode.region", region))
  }

  override fun createConfigurable(project: Project, parentGroup: ConnectionGroup): ConnectionConfigurable<out ConnectionData> =
    object : ConnectionConfigurable<LinodeConnectionData>(this, project, parentGroup.icon) {
      // Created once per configurable, so every createSettingsCustomizer call returns the same
      // instance bound to this configurable's disposable.
      private val settingsCustomizer = LinodeSettingsCustomizer(connectionData, disposable)

      override fun createSettingsCustomizer(): LinodeSettingsCustomizer = settingsCustomizer
    }
}
