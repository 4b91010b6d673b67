/*
 * Holds MinIO connection settings as an S3-compatible connection using key-pair authentication,
 * with an endpoint and a region that both start empty. It supplies the MinIO icon and driver type
 * and builds a MinioDriver after updating the connection for the project. It also creates the
 * settings page, whose customizer is made once per page.
 */
package org.jetbrains.hdfsplugin.hdfs.settings

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.statistics.DriverType
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionConfigurable
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionGroup
import javax.swing.Icon
import org.com.jetbrains.bigdatatools.aws.common.connection.auth.AuthenticationType
import org.com.jetbrains.bigdatatools.minio.MinioDriver
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

class MinioConnectionData :
  S3CompatibleConnectionData(AuthenticationType.KEY_PAIR.id, HdfsMessagesBundle.message("group.name.minio")) {
  var endpoint: String = ""
  /**
   * Overrides the base region; the MinIO form has no region field, so it stays empty unless set
   * elsewhere.
   */
  override var region: String = ""

  override fun getIcon(): Icon = MinioDriver.driverIcon

  override fun rfsDriverType(): DriverType {
    return DriverType.MINIO
  }

  override fun createDriverImpl(project: Project?, isTest: Boolean): MinioDriver {
    // Runs before the driver is constructed, so the driver is built from the updated connection.
    updateConnOnDriverInit(project)
    return MinioDriver(this, project, isTest)
  }

  override fun createConfigurable(project: Project, parentGroup: ConnectionGroup): ConnectionConfigurable<out ConnectionData> {
    return object : ConnectionConfigurable<MinioConnectionData>(this, project, parentGroup.icon) {
      /**
       * Created once with the page's disposable, so every createSettingsCustomizer call returns
       * the same form.
       */
      private val settingsCustomizer = MinioSettingsCustomizer(connectionData, disposable)

      override fun createSettingsCustomizer(): MinioSettingsCustomizer {
        return settingsCustomizer
      }
    }
  }
}
