/*
 * Connection settings for one local folder: it stores the root path, creates a LocalDriver over it
 * and supplies the settings UI and connection test. copyFrom copies the base connection fields,
 * then the root path when the source is of the same type.
 */
package com.jetbrains.bigdatatools.rfs.settings.local

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.local.LocalDriver
import com.jetbrains.bigdatatools.common.rfs.icons.RfsIcons
import com.jetbrains.bigdatatools.common.rfs.settings.RfsConnectionTestingBase
import com.jetbrains.bigdatatools.common.rfs.statistics.DriverType
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionConfigurable
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionGroup
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionTesting
import com.jetbrains.bigdatatools.rfs.settings.RemoteFsDriverProvider
import javax.swing.Icon

/**
 * A folder of the local disk shown as a file-system connection.
 */
class RfsLocalConnectionData(var rootPath: String? = "") : RemoteFsDriverProvider() {
  override fun getIcon(): Icon = RfsIcons.LOCAL_ICON

  /**
   * A null rootPath is passed as an empty string; isTest has no effect on the local driver.
   */
  override fun createDriverImpl(project: Project?, isTest: Boolean): Driver =
    LocalDriver(rootPath.orEmpty(), name, innerId, project = project, connectionData = this)

  override fun createConfigurable(project: Project, parentGroup: ConnectionGroup): ConnectionConfigurable<RfsLocalConnectionData> =
    object : ConnectionConfigurable<RfsLocalConnectionData>(this, project, parentGroup.icon) {
      // One customizer per configurable, returned by createSettingsCustomizer and also given to
      // the connection test, so the test reads the values being edited.
      private val settingsCustomizer = RfsLocalSettingsCustomizer(connectionData)

      override fun createSettingsCustomizer(): RfsLocalSettingsCustomizer = settingsCustomizer

      override fun createConnectionTesting(): ConnectionTesting<RfsLocalConnectionData> =
        RfsConnectionTestingBase(project, settingsCustomizer)
    }

  override fun rfsDriverType(): DriverType = DriverType.LOCAL

  override fun copyFrom(other: com.jetbrains.bigdatatools.common.settings.connections.ConnectionData): RfsLocalConnectionData {
    super.copyFrom(other)
    (other as? RfsLocalConnectionData)?.let { rootPath = it.rootPath }
    return this
  }
}
