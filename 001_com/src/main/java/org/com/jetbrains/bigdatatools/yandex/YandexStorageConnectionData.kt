/*
 * Holds the settings for one Yandex storage connection on top of the shared S3-compatible data. It
 * supplies the icon and driver type, and the settings page, which is driven by
 * YandexStorageSettingsCustomizer. It also supplies the driver that opens the connection.
 */
package org.com.jetbrains.bigdatatools.yandex

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.statistics.DriverType
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionConfigurable
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionGroup
import javax.swing.Icon
import org.com.jetbrains.bigdatatools.aws.common.connection.auth.AuthenticationType
import org.jetbrains.hdfsplugin.hdfs.settings.S3CompatibleConnectionData
import org.jetbrains.hdfsplugin.icons.Icons
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

class YandexStorageConnectionData(activeAuthenticationType: String = AuthenticationType.DEFAULT.id)
  : S3CompatibleConnectionData(activeAuthenticationType, HdfsMessagesBundle.message("group.name.yandex")) {
  /**
   * Defaults to empty; YandexStorageDriver sets isMultiRegion to false and connects to one fixed
   * endpoint.
   */
  override var region : String = ""

  override fun getIcon(): Icon = Icons.YANDEX_CLOUD_ICON

  override fun rfsDriverType(): DriverType = DriverType.YANDEX_STORAGE

  override fun createConfigurable(project: Project, parentGroup: ConnectionGroup): ConnectionConfigurable<out ConnectionData> =
      object : ConnectionConfigurable<YandexStorageConnectionData>(this, project, parentGroup.icon) {
        // Created once per configurable and bound to its disposable, so the UI listeners go away
        // together with the settings page.
        private val settingsCustomizer = YandexStorageSettingsCustomizer(connectionData, disposable)

        override fun createSettingsCustomizer() = settingsCustomizer
      }

  override fun createDriverImpl(project: Project?, isTest: Boolean): Driver {
    // Runs before the driver is built, so YandexStorageDriver's default credentials provider reads
    // the updated connection state.
    updateConnOnDriverInit(project)
    return YandexStorageDriver(project, connectionData = this, isTest = isTest)
  }
}
