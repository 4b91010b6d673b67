/*
 * Supplies the general connection groups: each call to createConnectionGroups builds six fresh
 * group instances and returns them in the order listed.
 */
package com.jetbrains.bigdatatools.common.settings.connections

class GeneralConnectionSettingsProvider : ConnectionSettingProvider {
  override fun createConnectionGroups(): List<ConnectionGroup> {
    return listOf(DataProcessingPlatformConnectionGroup(),
                  FileSystemConnectionGroup(),
                  MonitoringConnectionGroup(),
                  NotebookConnectionGroup(),
                  StorageConnectionGroup(),
                  OtherConnectionGroup())
  }
}
