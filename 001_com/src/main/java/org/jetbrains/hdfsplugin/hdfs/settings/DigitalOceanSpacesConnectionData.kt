/*
 * Holds the settings of one DigitalOcean Spaces connection and turns them into a driver. The
 * endpoint field stores a region code. createDriverImpl looks that code up in DigitalOceanRegions
 * to get the service endpoint, and takes the signing region from the code's first four characters.
 * createConfigurable pairs this data with a DigitalOceanSpacesSettingsCustomizer for editing.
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
import org.com.jetbrains.bigdatatools.digitalspaces.DigitalOceanSpacesDriver
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

class DigitalOceanSpacesConnectionData(activeAuthenticationType: String = AuthenticationType.KEY_PAIR.id)
  : S3CompatibleConnectionData(activeAuthenticationType, HdfsMessagesBundle.message("group.name.dospaces")) {

  override var region: String = ""


  /**
   * Starts as the id of DigitalOceanRegions.DEFAULT. The setter lowercases every assigned value,
   * so "NYC3" is stored as "nyc3".
   */
  var endpoint: String = DigitalOceanRegions.DEFAULT.id
    set(value) {
      field = value.lowercase()
    }

  override fun createDriverImpl(project: Project?, isTest: Boolean): Driver {
    updateConnOnDriverInit(project)
    // updateConnOnDriverInit runs before this lookup. If the endpoint has no matching region,
    // error() throws IllegalStateException with the bundle message, and no driver is built.
    val regionEndpoint = DigitalOceanRegions.getByCode(endpoint)?.endpoint
                         ?: error(HdfsMessagesBundle.message("cannot.find.linode.region", endpoint))
    return DigitalOceanSpacesDriver(geSigningRegion(endpoint), regionEndpoint,
                                    project, isTest, this)
  }

  override fun getIcon(): Icon = DigitalOceanSpacesDriver.driverIcon

  override fun rfsDriverType(): DriverType {
    return DriverType.DIGITAL_SPACES_OCEAN
  }

  companion object {
    // The signing region is the four-character region code, e.g. "nyc3"
    fun geSigningRegion(endpoint: String) = endpoint.removePrefix("https://").substring(0, "nyc3".length)

  }


  override fun createConfigurable(project: Project, parentGroup: ConnectionGroup): ConnectionConfigurable<out ConnectionData> = object : ConnectionConfigurable<DigitalOceanSpacesConnectionData>(this, project,
                                                                                                                                          parentGroup.icon) {
    // Built once per configurable, so every createSettingsCustomizer call returns the same
    // customizer, tied to this configurable's connectionData and disposable.
    private val settingsCustomizer = DigitalOceanSpacesSettingsCustomizer(connectionData, disposable)
    override fun createSettingsCustomizer() = settingsCustomizer
  }
}
