package org.com.jetbrains.bigdatatools.aws.s3

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.url.UrlFileOpener
import com.jetbrains.bigdatatools.common.settings.components.RenderableEntity
import org.com.jetbrains.bigdatatools.aws.common.connection.auth.AuthenticationType
import org.com.jetbrains.bigdatatools.aws.common.connection.auth.AwsAuthUtil
import org.com.jetbrains.bigdatatools.aws.common.connection.auth.common.BdtAwsCredentialsProvider
import org.jetbrains.annotations.Nls
import org.jetbrains.hdfsplugin.hdfs.settings.S3ConnectionData
import software.amazon.awssdk.core.client.config.ClientOverrideConfiguration
import software.amazon.awssdk.profiles.ProfileFile

class S3Driver(project: Project?,
               @Nls region: String,
               customEndpoint: String? = null,
               isTest: Boolean = false,
               connectionData: S3ConnectionData,
               credentialsProvider: BdtAwsCredentialsProvider = AwsAuthUtil.getPrimaryAuthentication(connectionData).credentialsProvider) :
  S3DriverCompatible(connectionData, project, region, customEndpoint, isTest, credentialsProvider) {
  /**
   * A custom endpoint pins the driver to one region, so only connections without one are treated
   * as spanning every region.
   */
  override val isMultiRegion = !connectionData.useCustomEndpoint

  override fun doGetHomeUri() = "s3://"
  /**
   * A custom endpoint wins; otherwise region us-east-2, for example, yields
   * s3.us-east-2.amazonaws.com.
   */
  override fun buildEndpointToConnect(region: String): String = customEndpoint ?: "s3." + region + ".amazonaws.com"

  override fun getRegionsForCreateDialog(): List<RenderableEntity> {
    return if (isMultiRegion) {
      S3ConnectionData.REGIONS.asList()
    }
    else listOf<RenderableEntity>(object : RenderableEntity {
      override val id: String = baseRegion

      override val title: String = baseRegion
    })
  }

  override fun getClientOverrideConfiguration(): ClientOverrideConfiguration? {
    val keyAuthTypes = setOf(AuthenticationType.KEY_PAIR.id, AuthenticationType.ANON.id, AuthenticationType.PROFILE_FROM_CREDENTIALS_FILE.id)

    // Key pair, anonymous and credentials-file profile authentication get a client whose default
    // profile file is built by the SDK's profile aggregator. Every other type gets no override
    // (null).
    return if (keyAuthTypes.contains(connectionData.activeAuthenticationType))
      ClientOverrideConfiguration.builder()
        .defaultProfileFile(ProfileFile.aggregator().build())
        .build() else null
  }

  override fun transformSearchQueryToStringPath(query: String): String {
    // Queries starting with http are treated as links and handed to UrlFileOpener to derive a
    // storage path. Anything else goes through the base transformation.
    return if (query.startsWith("http")) {
      UrlFileOpener.getStoragePathFromHttpWithPrefixBucket(query)
    }
    else super.transformSearchQueryToStringPath(query)
  }
}
