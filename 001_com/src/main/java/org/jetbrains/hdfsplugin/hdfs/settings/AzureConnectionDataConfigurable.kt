/*
 * Builds the settings page for one Azure connection. It reuses the group's icon and hands the
 * panel contents to an AzureSettingsCustomizer bound to the same connection data.
 */
package org.jetbrains.hdfsplugin.hdfs.settings

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionConfigurable
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionGroup
import com.jetbrains.bigdatatools.common.settings.defaultui.SettingsPanelCustomizer
import org.com.jetbrains.bigdatatools.azure.settings.AzureSettingsCustomizer

class AzureConnectionDataConfigurable(connectionData: AzureConnectionData,
                                      project: Project,
                                      parentGroup: ConnectionGroup) : ConnectionConfigurable<AzureConnectionData>(connectionData, project,
                                                                                                                  parentGroup.icon) {
  /**
   * Created once per configurable and tied to its disposable, so createSettingsCustomizer returns
   * the same instance on every call.
   */
  private val customizer = AzureSettingsCustomizer(connectionData, disposable)

  override fun createSettingsCustomizer(): SettingsPanelCustomizer<AzureConnectionData> =
    customizer
}
