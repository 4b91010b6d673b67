/*
 * Builds the settings page for a Zeppelin connection. One settings customizer is created with the
 * page and shared, so the editor fields and the connection test read and write the same instance.
 */
package com.intellij.bigdatatools.zeppelin.settings

import com.intellij.bigdatatools.zeppelin.drivers.ZeppelinDriver
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionConfigurable

class ZeppelinConnectionConfigurable(connectionData: ZeppelinConnectionData,
                                     project: Project)
  : ConnectionConfigurable<ZeppelinConnectionData>(connectionData, project, ZeppelinDriver.driverIcon) {

  companion object {
    private val logger = Logger.getInstance(this::class.java)
  }

  /**
   * Created once and tied to the base class's disposable. Both factory methods below hand out this
   * same object rather than building new ones.
   */
  private val settingsCustomizer: ZeppelinSettingsCustomizer = ZeppelinSettingsCustomizer(project, connectionData, disposable)

  override fun createSettingsCustomizer(): ZeppelinSettingsCustomizer = settingsCustomizer
  override fun createConnectionTesting(): ZeppelinTestingBase {
    return ZeppelinTestingBase(project, settingsCustomizer)
  }
}
