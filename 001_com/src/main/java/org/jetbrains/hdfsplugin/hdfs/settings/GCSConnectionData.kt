/*
 * Describes a Google Cloud Storage connection: its icon, credential ids, settings form, driver and
 * proxy settings. Creating a driver first moves the connection to multi-bucket mode in the given
 * project, or in every open project when none is given. The first connection to be moved posts a
 * notification with a link to its settings. A flag in the companion object is shared by all
 * instances and stops later moves from posting it again. The `proxy` getter builds proxy settings
 * from the proxy fields each time it is read.
 */
package org.jetbrains.hdfsplugin.hdfs.settings

import com.intellij.credentialStore.Credentials
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.jetbrains.bigdatatools.common.connection.BdtSystemProxy
import com.jetbrains.bigdatatools.common.connection.ProxyEnableType
import com.jetbrains.bigdatatools.common.connection.ProxySettings
import com.jetbrains.bigdatatools.common.connection.ProxyType
import com.jetbrains.bigdatatools.common.filestorages.BucketFilterType
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.statistics.DriverType
import com.jetbrains.bigdatatools.common.rfs.util.RfsNotificationUtils
import com.jetbrains.bigdatatools.common.settings.ConnectionSettings
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionConfigurable
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionGroup
import com.jetbrains.bigdatatools.gcloud.connection.GCloudData
import org.com.jetbrains.bigdatatools.gcs.GcsDriver
import org.com.jetbrains.bigdatatools.gcs.settings.GCSSettingsCustomizer
import org.jetbrains.hdfsplugin.icons.Icons
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle
import java.util.concurrent.atomic.AtomicBoolean
import javax.swing.Icon

class GCSConnectionData : GCloudData(HdfsMessagesBundle.message("group.name.gcs")) {
  companion object {
    /**
     * Shared by every instance, so once any connection has notified, later migrations skip the
     * notice.
     */
    private val isNotified = AtomicBoolean(false)
    private fun notifyNewFeature(action: DumbAwareAction) {
      if (!isNotified.get()) {
        RfsNotificationUtils.notifySuccess(HdfsMessagesBundle.message("gcs.multibucket.update.text"),
                                           HdfsMessagesBundle.message("gcs.multibucket.update.title"),
                                           action)
      }
      isNotified.set(true)
    }

    const val PROXY_CREDENTIALS_ID = "gcs.proxy.basic.auth.credentials"
  }

  override fun getIcon(): Icon = Icons.GCS_ICON

  override fun credentialIds(): List<String> {
    // Adds the proxy login id to the base ids, so it is handled along with the connection's other
    // credentials.
    return super.credentialIds() + listOf(PROXY_CREDENTIALS_ID)
  }

  override fun createConfigurable(project: Project, parentGroup: ConnectionGroup): ConnectionConfigurable<out ConnectionData> {
    return object : ConnectionConfigurable<GCSConnectionData>(this, project, parentGroup.icon) {
      /**
       * Built once per configurable, so each call to createSettingsCustomizer returns this same
       * instance.
       */
      private val settingsCustomizer = GCSSettingsCustomizer(project, connectionData, disposable)

      override fun createSettingsCustomizer(): GCSSettingsCustomizer {
        return settingsCustomizer
      }
    }
  }

  override fun rfsDriverType(): DriverType = DriverType.GOOGLE_CLOUD_STORAGE


  private fun getProxyCredentials(): Credentials? = getCredentials(PROXY_CREDENTIALS_ID)

  override fun createDriverImpl(project: Project?, isTest: Boolean): Driver {
    // A null project widens migration to all open projects, yet the driver itself still receives
    // the null project.
    val actualProject = project?.let { listOf(it) } ?: ProjectManager.getInstance().openProjects.toList()
    actualProject.forEach { updateConnection(it) }
    return GcsDriver(project, this)
  }

  // Switches an old single-bucket connection to multi-bucket mode and announces the feature once.
  private fun updateConnection(project: Project) {
    // The flags become true on the first call, so this runs at most once per connection. With
    // three open projects, only the first one triggers the notice and becomes the project its
    // action opens.
    if (!isMultiBucketSupport) {
      isBucketSourceCustom = true
      isMultiBucketSupport = true
      val action = object : DumbAwareAction(HdfsMessagesBundle.message("s3.multibucket.open.settings")) {
        override fun actionPerformed(e: AnActionEvent) {
          // Opens the settings page for this connection, found by its innerId.
          ConnectionSettings.open(project, this@GCSConnectionData.innerId)
        }
      }
      notifyNewFeature(action)
    }
  }

  var bucket: String = ""
  var isMultiBucketSupport: Boolean = false
  var isBucketSourceCustom: Boolean = true
  /**
   * Has no backing field and is always the inverse of isBucketSourceCustom, so setting it true
   * makes the source non-custom.
   */
  var isBucketSourceFromWorkspace: Boolean
    get() = !isBucketSourceCustom
    set(isFromWorkspace) {
      isBucketSourceCustom = !isFromWorkspace
    }

  var bucketFilterType: BucketFilterType = BucketFilterType.CONTAINS
  var bucketFilter: String = ""

  var proxyEnableType = ProxyEnableType.DISABLED
  var proxyType = ProxyType.HTTP
  var proxyHost: String = ""
  var proxyPort: Int = 80
  var proxyAuthEnabled: Boolean = false
  var customUrl: String? = null

  internal val proxy: ProxySettings?
    get() {
      // Passed to the IDE proxy lookup so the proxy chosen can depend on this destination.
      val destinationUrl = "https://storage.googleapis.com/storage"

      return when (proxyEnableType) {
        ProxyEnableType.GLOBAL -> BdtSystemProxy.getIdeaProxySettings(destinationUrl)
        ProxyEnableType.CUSTOM -> {
          ProxySettings(type = proxyType,
                        host = proxyHost.trim(),
                        port = proxyPort,
                        credentials = if (proxyAuthEnabled) getProxyCredentials() else null)
        }
        // A null result means connections run without a proxy.
        ProxyEnableType.DISABLED -> null
      }
    }
}
