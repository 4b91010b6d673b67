/*
 * Holds the settings of one HDFS connection made through the Java driver and turns them into a
 * driver, a settings editor and usage statistics. Construction runs the tunnel migration in init,
 * which can rewrite address before anything else reads it. The username lives behind a delegate
 * keyed by HDFS_JAVA_USERNAME_KEY; setUsername writes the credential store first and then the
 * property. The statistics helpers build a Hadoop Configuration from authenticationType, address,
 * usernameCreds, configsPath and properties, and fall back to "unknown" or false when that build
 * throws.
 */
package org.jetbrains.hdfsplugin.hdfs.settings

import com.intellij.credentialStore.Credentials
import com.intellij.internal.statistic.eventLog.FeatureUsageData
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.connection.tunnel.model.ConnectionSshTunnelDataLegacy
import com.jetbrains.bigdatatools.common.connection.tunnel.model.TunnelableData
import com.jetbrains.bigdatatools.common.connection.tunnel.model.migrateTunnel
import com.jetbrains.bigdatatools.rfs.settings.RemoteFsDriverProvider
import com.jetbrains.bigdatatools.common.rfs.settings.RfsConnectionTestingBase
import com.jetbrains.bigdatatools.common.rfs.statistics.DriverType
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionConfigurable
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionGroup
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionTesting
import org.apache.hadoop.conf.Configuration
import org.com.jetbrains.bigdatatools.hdfs.driver.HdfsDriver
import org.com.jetbrains.bigdatatools.hdfs.settings.HdfsJavaSettingsCustomizer
import org.com.jetbrains.bigdatatools.hdfs.utils.HdfsUtils
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle
import java.util.Locale
import javax.swing.Icon

class HdfsJavaConnectionData(var configsPath: String? = null,
                             var rootPath: String = defaultRoot,
                             var authenticationType: String = HdfsPropertySource.EXPLICIT_ADDRESS.id,
                             var address: String = "localhost:9000") : RemoteFsDriverProvider(HdfsMessagesBundle.message(
  "group.name.hdfs.java")), TunnelableData {
  var operationTimeout: String? = null

  var kerberosType: String? = null
  var useKerberosTicketCache: Boolean = true
  // Kerberos login info
  var kerberosPrincipal: String? = null
  var kerberosKeytabPath: String? = null
  var kerberosJaasEntry: String? = null

  var properties: String = ""

  override var tunnel: ConnectionSshTunnelDataLegacy = ConnectionSshTunnelDataLegacy.DEFAULT

  /**
   * Kotlin runs initializers in textual order, so this block must stay below the tunnel
   * declaration that migrateTunnelInfo reads; usernameCreds, declared later, is not yet set up
   * here.
   */
  init {
    migrateTunnelInfo()
  }

  /**
   * The delegate gets the storage key, the older property name "userName" and defaultUsername as
   * its fallback; the private setter leaves setUsername as the only outside way to change it.
   */
  var usernameCreds: Credentials? by MigrateStringToSafe(HDFS_JAVA_USERNAME_KEY, "userName",
                                                         defaultVal = defaultUsername)
    private set

  override fun getIcon(): Icon = HdfsDriver.driverIcon

  /**
   * The same Credentials object goes to the credential store under HDFS_JAVA_USERNAME_KEY and then
   * into the property.
   */
  fun setUsername(user: String) {
    val credentials = Credentials(user)
    setCredentials(credentials, HDFS_JAVA_USERNAME_KEY)
    usernameCreds = credentials
  }

  override fun createDriverImpl(project: Project?, isTest: Boolean): HdfsDriver {
    return HdfsDriver(this, project, isTest)
  }

  override fun createConfigurable(project: Project, parentGroup: ConnectionGroup): ConnectionConfigurable<HdfsJavaConnectionData> {
    return HdfsJavaConnectionConfigurable(project, parentGroup)
  }

  private fun migrateTunnelInfo() {
    if (tunnel.remoteHost != "" && address.startsWith("http://")) {
      address = address.replace("http://", "hdfs://")
    }
    migrateTunnel(this, ::address)
  }

  override fun rfsDriverType() = DriverType.HDFS

  /**
   * Configurable that edits this connection in settings.
   */
  private inner class HdfsJavaConnectionConfigurable(project: Project,
                                                     parentGroup: ConnectionGroup)
    : ConnectionConfigurable<HdfsJavaConnectionData>(this@HdfsJavaConnectionData, project, parentGroup.icon) {
    /**
     * Built once and shared, so connection testing works with the same customizer instance that
     * the settings editor returns.
     */
    private val settingsCustomizer = HdfsJavaSettingsCustomizer(project, connectionData, disposable)
    override fun createSettingsCustomizer(): HdfsJavaSettingsCustomizer = settingsCustomizer
    override fun createConnectionTesting(): ConnectionTesting<HdfsJavaConnectionData> =
      RfsConnectionTestingBase<HdfsJavaConnectionData>(project, settingsCustomizer)
  }

  /**
   * Adds five fields to the passed object and returns that same object.
   */
  override fun addDriverSpecificStatistics(data: FeatureUsageData): FeatureUsageData {
    data.addData("config_type", configTypeId())
    data.addData("custom_username", customUsername())
    data.addData("fs_type", fsType())
    data.addData("kerberos", usesKerberos())
    data.addData("custom_root", customRoot())
    return data
  }

  /**
   * Any id other than the explicit-address one, including an unknown string, is reported as
   * "config_directory".
   */
  private fun configTypeId(): String = if (authenticationType == HdfsPropertySource.EXPLICIT_ADDRESS.id) "uri" else "config_directory"

  /**
   * Also true when usernameCreds is null but the system user name is not.
   */
  private fun customUsername(): Boolean = usernameCreds?.userName != defaultUsername

  private fun fsType(): String {
    return try {
      createHadoopConfiguration().get("fs.defaultFS")?.let { fsDefaultFS ->
        fsDefaultFS.indexOf("://").takeIf { it != -1 }?.let { index ->
          val fsType = fsDefaultFS.substring(0, index)
          fsTypes.find { it == fsType } ?: "unknown"
        } ?: "unknown"
      } ?: "unknown"
    }
    catch (t: Throwable) {
      "unknown"
    }
  }

  /**
   * "Kerberos" in any case matches after lowercasing; a missing key or a failed configuration
   * build gives false.
   */
  private fun usesKerberos(): Boolean {
    return try {
      createHadoopConfiguration()["hadoop.security.authentication"]?.lowercase(Locale.getDefault()) == "kerberos"
    }
    catch (t: Throwable) {
      false
    }
  }

  /**
   * Each call builds a new Configuration, so fsType and usesKerberos each build their own.
   */
  internal fun createHadoopConfiguration(): Configuration {
    return HdfsUtils.createHadoopConfiguration(authenticationType, address, usernameCreds, configsPath, properties)
  }

  /**
   * Only exactly "/" counts as the default; "" or "/data" both report a custom root.
   */
  private fun customRoot(): Boolean = rootPath != defaultRoot

  companion object {
    const val USER_NAME_PROPERTY: String = "bdt.fs.username"
    const val HDFS_JAVA_USERNAME_KEY: String = "hdfs_java_username"
    const val defaultRoot = "/"
    /**
     * Read once from the JVM's user.name property and may be null.
     */
    val defaultUsername: String? = System.getProperty("user.name")
    /**
     * Schemes reported as they are by fsType; any other scheme is reported as "unknown".
     */
    val fsTypes: List<String> = listOf("file", "s3a", "hdfs", "webhdfs", "swebhdfs", "sftp", "ftp")
  }
}
