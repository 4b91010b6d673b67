/*
 * Exposes Azure connections to the settings system as a single group; each call builds a new
 * AzureConnectionGroup.
 */
package org.jetbrains.hdfsplugin.hdfs.settings

import com.jetbrains.bigdatatools.common.settings.connections.ConnectionGroup
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionSettingProvider

class AzureConnectionSettingsProvider : ConnectionSettingProvider {
  override fun createConnectionGroups(): List<ConnectionGroup> {
    return listOf(AzureConnectionGroup())
  }
}
