package org.com.jetbrains.bigdatatools.linode

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.settings.components.RenderableEntity
import javax.swing.Icon
import org.com.jetbrains.bigdatatools.aws.s3.S3DriverCompatible
import org.jetbrains.hdfsplugin.hdfs.settings.LinodeConnectionData
import org.jetbrains.hdfsplugin.icons.Icons
import software.amazon.awssdk.core.client.config.ClientOverrideConfiguration
import software.amazon.awssdk.profiles.ProfileFile

/**
 * Linode Object Storage: the connection's region picks the endpoint (https://<region>.linodeobjects.com) and signs.
 */
class LinodeDriver(project: Project?, endpoint: String, isTest: Boolean, connectionData: LinodeConnectionData) :
  S3DriverCompatible(connectionData, project, connectionData.region, endpoint, isTest) {

  override val isMultiRegion = false
  /**
   * The icon comes from the companion function, so it can be had without an instance.
   */
  override val icon: Icon = getDriverIcon()

  /**
   * The region argument is unused and customEndpoint is always returned; the !! throws if it is
   * null.
   */
  override fun buildEndpointToConnect(region: String): String = customEndpoint!!

  override fun getRegionsForCreateDialog(): List<RenderableEntity> = emptyList()

  override fun doGetHomeUri(): String = "linode://"

  /**
   * The default profile file is an aggregator with no files, an empty profile, instead of the one
   * the SDK would load.
   */
  override fun getClientOverrideConfiguration(): ClientOverrideConfiguration? =
    ClientOverrideConfiguration.builder().defaultProfileFile(ProfileFile.aggregator().build()).build()

  companion object {
    fun getDriverIcon(): Icon = Icons.LINODE_ICON
  }
}
