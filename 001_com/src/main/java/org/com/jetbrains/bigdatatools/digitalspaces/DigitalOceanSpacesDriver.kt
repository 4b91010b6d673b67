package org.com.jetbrains.bigdatatools.digitalspaces

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.settings.components.RenderableEntity
import javax.swing.Icon
import org.com.jetbrains.bigdatatools.aws.s3.S3DriverCompatible
import org.jetbrains.hdfsplugin.hdfs.settings.DigitalOceanSpacesConnectionData
import org.jetbrains.hdfsplugin.icons.Icons
import software.amazon.awssdk.core.client.config.ClientOverrideConfiguration
import software.amazon.awssdk.profiles.ProfileFile

/**
 * DigitalOcean Spaces: one endpoint per datacenter (https://<code>.digitaloceanspaces.com), signed with the code.
 */
class DigitalOceanSpacesDriver(signingRegion: String, endpoint: String, project: Project?, isTest: Boolean,
                               connectionData: DigitalOceanSpacesConnectionData) :
  S3DriverCompatible(connectionData, project, signingRegion, endpoint, isTest) {

  override val isMultiRegion = false
  override val icon: Icon = driverIcon

  /**
   * The region argument is ignored and every connection goes to customEndpoint; the !! throws if
   * it is null.
   */
  override fun buildEndpointToConnect(region: String): String = customEndpoint!!

  /**
   * Empty, so the create dialog offers no region to pick.
   */
  override fun getRegionsForCreateDialog(): List<RenderableEntity> = emptyList()

  override fun doGetHomeUri(): String = "dospaces://"

  /**
   * The SDK gets an aggregator with no files added, an empty profile file, in place of the default
   * profile it would load.
   */
  override fun getClientOverrideConfiguration(): ClientOverrideConfiguration? =
    ClientOverrideConfiguration.builder().defaultProfileFile(ProfileFile.aggregator().build()).build()

  companion object {
    // Kept in the companion so the icon is available without a driver instance.
    val driverIcon: Icon = Icons.DO_SPACES_ICON
  }
}
