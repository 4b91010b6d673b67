/*
 * Holds the settings of one Tencent COS connection on top of the S3-compatible base: the region,
 * the appid, an optional versioning flag and the key pair read from stored credentials. The IDE
 * asks this object for a settings form, which wraps a TencentCosSettingsCustomizer bound to this
 * same object, and for a driver, which receives this object after the connection is refreshed.
 * REGIONS turns the region enum into drop-down entries for that form.
 */
package org.com.jetbrains.bigdatatools.tencent.cos.settings

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.statistics.DriverType
import com.jetbrains.bigdatatools.common.settings.components.RenderableEntity
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionConfigurable
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionGroup
import com.qcloud.cos.auth.BasicCOSCredentials
import icons.BigdatatoolsTencentCosIcons
import javax.swing.Icon
import org.com.jetbrains.bigdatatools.aws.common.connection.auth.AuthenticationType
import org.com.jetbrains.bigdatatools.tencent.cos.driver.TencentCosDriver
import org.com.jetbrains.bigdatatools.tencent.cos.utils.TencentCosMessagesBundle
import org.com.jetbrains.bigdatatools.tencent.cos.utils.TencentCosRegions
import org.jetbrains.annotations.Nls
import org.jetbrains.hdfsplugin.hdfs.settings.S3CompatibleConnectionData

class TencentCosConnectionData(activeAuthenticationType: String = AuthenticationType.KEY_PAIR.id) :
  S3CompatibleConnectionData(activeAuthenticationType, TencentCosMessagesBundle.message("group.name")) {

  /**
   * Every instance allows more than one bucket, whether it was built by the connection group or
   * elsewhere.
   */
  init {
    isMultiBucketSupport = true
  }

  override fun getIcon(): Icon = BigdatatoolsTencentCosIcons.Tencent

  /**
   * Stores a region id, not a title, and defaults to Beijing until the region drop-down writes
   * another id.
   */
  override var region: String = TencentCosRegions.Beijing.id
  var appid: String = ""
  /**
   * Null means the user never touched the three-state versioning checkbox bound to it.
   */
  var showVersions: Boolean? = null
  val credentials: BasicCOSCredentials
    get() {
      // Access key and secret key are both kept in the same stored credentials entry
      val secretKey = getCredentials("S3 basic credentials secret key")?.passwordAsString ?: ""
      // The user name of that entry is used as the access key; if no entry exists, both keys
      // become empty strings and no exception is thrown.
      val accessKey = getCredentials("S3 basic credentials secret key")?.userName ?: ""
      return BasicCOSCredentials(accessKey, secretKey)
    }

  override fun rfsDriverType() = DriverType.TENCENT_COS

  override fun createConfigurable(project: Project,
                                  parentGroup: ConnectionGroup): ConnectionConfigurable<TencentCosConnectionData> {
    return object : ConnectionConfigurable<TencentCosConnectionData>(this@TencentCosConnectionData, project,
                                                                     parentGroup.icon) {
      /**
       * Built once per configurable and tied to the configurable's disposable, so it is released
       * when the form closes.
       */
      private val settingsCustomizer = TencentCosSettingsCustomizer(connectionData, disposable)
      override fun createSettingsCustomizer() = settingsCustomizer
    }
  }

  override fun createDriverImpl(project: Project?, isTest: Boolean): Driver {
    // Runs before the driver is built, so the driver is created from the refreshed connection
    // state.
    updateConnOnDriverInit(project)
    return TencentCosDriver(project, this)
  }

  companion object {
    /**
     * Keeps the enum's declaration order, which matters because the settings form falls back to
     * the first entry as its default region.
     */
    val REGIONS: Array<RenderableEntity> = TencentCosRegions.values().map { object : RenderableEntity {
      override val id: String = it.id
      override val title: @Nls String = it.title
    } }.toTypedArray()
  }
}
