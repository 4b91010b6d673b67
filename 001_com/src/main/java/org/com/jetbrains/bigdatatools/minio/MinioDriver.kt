package org.com.jetbrains.bigdatatools.minio

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.settings.components.RenderableEntity
import javax.swing.Icon
import org.com.jetbrains.bigdatatools.aws.s3.S3DriverCompatible
import org.jetbrains.hdfsplugin.hdfs.settings.MinioConnectionData
import org.jetbrains.hdfsplugin.icons.Icons
import software.amazon.awssdk.core.client.config.ClientOverrideConfiguration
import software.amazon.awssdk.profiles.ProfileFile
import software.amazon.awssdk.regions.Region

/**
 * A MinIO server at the connection's endpoint; a blank region signs as us-east-1, MinIO's default.
 */
class MinioDriver(connectionData: MinioConnectionData, project: Project?, isTest: Boolean = false) :
  S3DriverCompatible(connectionData, project, connectionData.region.ifBlank { Region.US_EAST_1.id() }, connectionData.endpoint, isTest) {

  override val isMultiRegion = false
  override val icon: Icon = driverIcon

  // The region argument plays no part; every connection uses customEndpoint, and the !! throws if
  // that is null.
  override fun buildEndpointToConnect(region: String): String = customEndpoint!!

  override fun getRegionsForCreateDialog(): List<RenderableEntity> = emptyList()

  override fun doGetHomeUri(): String = "minio://"

  // Sets an empty profile file, an aggregator with nothing added, as the SDK's default instead of
  // the profile it would otherwise load.
  override fun getClientOverrideConfiguration(): ClientOverrideConfiguration? =
    ClientOverrideConfiguration.builder().defaultProfileFile(ProfileFile.aggregator().build()).build()

  companion object {
    // A companion value, so the icon is usable before any driver exists.
    val driverIcon: Icon = Icons.MINIO_ICON
  }
}
