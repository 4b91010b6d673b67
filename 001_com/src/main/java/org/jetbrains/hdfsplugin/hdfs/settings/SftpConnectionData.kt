/*
 * Holds the settings of one SFTP connection and hooks them into the remote file system framework.
 * The driver is built by handing this object to DriverCreator, the settings page is built around
 * SftpSettingsCustomizer, and usage statistics record the chosen root and authentication type. The
 * mutable properties are bound by reference to fields in the settings form. No password or
 * passphrase property exists here; both are reached through the two credential attribute
 * properties.
 */
package org.jetbrains.hdfsplugin.hdfs.settings

import com.intellij.credentialStore.CredentialAttributes
import com.intellij.internal.statistic.eventLog.FeatureUsageData
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.remote.AuthType
import com.jetbrains.bigdatatools.rfs.driver.Driver
import com.jetbrains.bigdatatools.rfs.settings.RemoteFsDriverProvider
import com.jetbrains.bigdatatools.settings.connections.ConnectionConfigurable
import com.jetbrains.bigdatatools.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.settings.connections.ConnectionGroup
import org.jetbrains.hdfsplugin.hdfs.drivers.DriverCreator
import org.jetbrains.hdfsplugin.hdfs.drivers.SftpDriver
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle
import java.io.Serializable
import javax.swing.Icon

class SftpConnectionData(
  var host: String = "",
  var authType: AuthTypeWrapper = AuthTypeWrapper.PASSWORD,
  var privateKeyPath: String = "",
  var rootPath: String = defaultRoot,
  var timeout: Int = 5000
) : RemoteFsDriverProvider(HdfsMessagesBundle.message("group.name.sftp")) {
  /**
   * The private constructor limits instances to the three companion values, so identity checks
   * such as the one in authTypeId can tell them apart; toString yields the platform AuthType's
   * display name.
   */
  class AuthTypeWrapper private constructor(private val authType: AuthType) : Serializable {
    override fun toString(): String {
      return authType.displayName
    }

    companion object {
      val PASSWORD = AuthTypeWrapper(AuthType.PASSWORD)
      val KEY_PAIR = AuthTypeWrapper(AuthType.KEY_PAIR)
      val OPEN_SSH = AuthTypeWrapper(AuthType.OPEN_SSH)
    }
  }

  override val icon: Icon
    get() = SftpDriver.driverIcon

  /**
   * Both attribute properties come from the same helper and differ only in the id: null for the
   * main credential, SFTP_PASSPHRASE_ID for the key passphrase.
   */
  val credentialAttributes: CredentialAttributes
    get() = createCredentialsAttrs(null)
  val passphraseCredentialAttributes: CredentialAttributes
    get() = createCredentialsAttrs(SFTP_PASSPHRASE_ID)

  /**
   * The project is not used; the safe flag is passed through unchanged.
   */
  override fun createDriverImpl(project: Project?, safe: Boolean): Driver? {
    return DriverCreator.createSftpDriver(this, safe)
  }

  override fun createConfigurable(project: Project, parentGroup: ConnectionGroup, uiDisposable: Disposable): ConnectionConfigurable<out ConnectionData> {
    return object : ConnectionConfigurable<SftpConnectionData>(this, project, uiDisposable, parentGroup.icon) {
      override fun createSettingsCustomizer() = SftpSettingsCustomizer(this@SftpConnectionData)
    }
  }

  override fun rfsDriverType(): String {
    return SftpDriver.driverTypeId
  }

  /**
   * custom_root is true for any non-empty root: rootPath "/data" gives true, while the default ""
   * gives false.
   */
  override fun addDriverSpecificStatistics(data: FeatureUsageData): FeatureUsageData {
    return data.addData("custom_root", rootPath != defaultRoot)
      .addData("auth_type", authTypeId)
  }

  /**
   * Any wrapper other than KEY_PAIR or OPEN_SSH, PASSWORD included, is reported as "password".
   */
  private val authTypeId: String
    get() = if (authType === AuthTypeWrapper.KEY_PAIR) "key_pair" else if (authType === AuthTypeWrapper.OPEN_SSH) "open_ssh" else "password"

  companion object {
    const val SFTP_PASSPHRASE_ID = "sftp-passphrase"

    private const val defaultRoot = ""
  }
}
