/*
 * Supplies the four connection groups, for file system, monitoring, notebook and storage, as a new
 * list of fresh instances on each call.
 */
package com.jetbrains.bigdatatools.settings.connections

import com.jetbrains.bigdatatools.common.settings.connections.ConnectionGroup
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionSettingProvider

class GeneralConnectionSettingsProvider: ConnectionSettingProvider {
  override fun createConnectionGroups(): List<ConnectionGroup> {
    return listOf(FileSystemConnectionGroup(), MonitoringConnectionGroup(), NotebookConnectionGroup(), StorageConnectionGroup())
  }
}
