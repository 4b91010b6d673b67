/*
 * Connects to Yandex Object Storage through the shared S3-compatible driver. The endpoint is fixed
 * at storage.yandexcloud.net, and the region passed to the base class is US_WEST_2's id.
 * Credentials default to the connection's primary authentication.
 */
package org.com.jetbrains.bigdatatools.yandex

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.settings.components.RenderableEntity
import javax.swing.Icon
import org.com.jetbrains.bigdatatools.aws.common.connection.auth.AwsAuthUtil
import org.com.jetbrains.bigdatatools.aws.common.connection.auth.common.BdtAwsCredentialsProvider
import org.com.jetbrains.bigdatatools.aws.s3.S3DriverCompatible
import org.jetbrains.hdfsplugin.icons.Icons
import software.amazon.awssdk.core.client.config.ClientOverrideConfiguration
import software.amazon.awssdk.profiles.ProfileFile
import software.amazon.awssdk.regions.Region

class YandexStorageDriver(project: Project?,
                          isTest: Boolean = false,
                          connectionData: YandexStorageConnectionData,
                          credentialsProvider: BdtAwsCredentialsProvider = AwsAuthUtil.getPrimaryAuthentication(connectionData).credentialsProvider) :
  S3DriverCompatible(connectionData, project,  Region.US_WEST_2.id(), ENDPOINT, isTest, credentialsProvider) {

  /**
   * Marks the driver as single-region, together with the fixed endpoint below.
   */
  override val isMultiRegion = false
  override val icon: Icon = Icons.YANDEX_CLOUD_ICON

  /**
   * The region argument is ignored, so any region resolves to the same host.
   */
  override fun buildEndpointToConnect(region : String): String {
    return ENDPOINT
  }

  /**
   * The create dialog gets an empty list, so no region can be picked there.
   */
  override fun getRegionsForCreateDialog(): List<RenderableEntity> = emptyList()

  override fun doGetHomeUri(): String {
    return "yastorage://"
  }

  /**
   * Builds a client override whose default profile file is an aggregator built without adding any
   * profile file.
   */
  override fun getClientOverrideConfiguration(): ClientOverrideConfiguration? {
    val clientConfiguration = ClientOverrideConfiguration.builder()
    return clientConfiguration.defaultProfileFile(ProfileFile.aggregator().build()).build()
  }

  companion object {
    const val driverTypeId = "yandexstorage"
    private const val ENDPOINT = "storage.yandexcloud.net"
  }
}
