/*
 * Holds the settings of an S3-compatible object storage connection built on the OSS client
 * library, and turns them into a settings UI, a driver and a credentials provider. The constructor
 * defaults to a profile read from a credentials file, and init enables multiple buckets and
 * presets the library's default profile path. createDriverImpl updates the connection and then
 * hands this object to AlibabaOssDriver. credentialProvider builds a new provider from
 * activeAuthenticationType on every read.
 */
package org.com.jetbrains.bigdatatools.alibaba

import com.aliyun.oss.common.auth.CredentialsProvider
import com.aliyun.oss.common.auth.DefaultCredentialProvider
import com.aliyun.oss.common.auth.ProfileCredentialsProvider
import com.aliyun.oss.common.utils.AuthUtils
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.statistics.DriverType
import com.jetbrains.bigdatatools.common.settings.components.RenderableEntity
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionConfigurable
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionGroup
import javax.swing.Icon
import org.com.jetbrains.bigdatatools.aws.common.connection.auth.AuthenticationType
import org.jetbrains.annotations.Nls
import org.jetbrains.hdfsplugin.hdfs.settings.S3CompatibleConnectionData
import org.jetbrains.hdfsplugin.icons.Icons
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

class AlibabaConnectionData(activeAuthenticationType: String = AuthenticationType.PROFILE_FROM_CREDENTIALS_FILE.id) :
  S3CompatibleConnectionData(activeAuthenticationType, HdfsMessagesBundle.message("group.name.alibaba")) {
  override var region: String = ""

  init {
    isMultiBucketSupport = true
    profileCredentialsPath = AuthUtils.DEFAULT_PROFILE_PATH
  }

  override fun getIcon(): Icon = Icons.ALIBABA_OSS_ICON

  override fun rfsDriverType(): DriverType = DriverType.ALIBABA_OSS

  override fun createConfigurable(project: Project, parentGroup: ConnectionGroup): ConnectionConfigurable<AlibabaConnectionData> =
    object : ConnectionConfigurable<AlibabaConnectionData>(this, project, parentGroup.icon) {
      // Created once per configurable and tied to its disposable, so every
      // createSettingsCustomizer call returns the same instance.
      private val settingsCustomizer = AlibabaSettingsCustomizer(connectionData, disposable)

      override fun createSettingsCustomizer(): AlibabaSettingsCustomizer = settingsCustomizer
    }

  override fun createDriverImpl(project: Project?, isTest: Boolean): Driver {
    // Runs before the driver is constructed from this connection data.
    updateConnOnDriverInit(project)
    return AlibabaOssDriver(project, this)
  }

  val credentialProvider: CredentialsProvider
    get() {
      return when (activeAuthenticationType) {
        AuthenticationType.DEFAULT.id -> {
          ProfileCredentialsProvider()
        }
        AuthenticationType.PROFILE_FROM_CREDENTIALS_FILE.id -> {
          // A blank profile name is passed as null. A null or blank path falls back to the default
          // profile path, so "  " becomes AuthUtils.DEFAULT_PROFILE_PATH.
          val profileName = profileName.ifBlank { null }
          val profileCredentialsPath = (profileCredentialsPath ?: "").ifBlank { AuthUtils.DEFAULT_PROFILE_PATH }
          ProfileCredentialsProvider(profileCredentialsPath, profileName)
        }
        AuthenticationType.KEY_PAIR.id -> {
          // Both keys come from the same stored credential entry: its password is the secret key
          // and its user name is the access key. A missing entry gives empty strings for both.
          val secretKey = getCredentials("S3 basic credentials secret key")?.passwordAsString ?: ""
          val accessKey = getCredentials("S3 basic credentials secret key")?.userName ?: ""
          DefaultCredentialProvider(accessKey, secretKey)
        }
        else -> error("Wrong credential type $activeAuthenticationType")
      }
    }

  companion object {
    /**
     * Built once with the companion object. Each region enum constant becomes a RenderableEntity
     * with the same id and title, in declaration order.
     */
    val REGIONS: Array<RenderableEntity> = AlibabaOssRegions.values().map { item ->
      object : RenderableEntity {
        override val id: String = item.id

        @Nls
        override val title: String = item.title
      }
    }.toTypedArray()
  }
}
