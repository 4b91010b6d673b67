/*
 * Supplies the shared connection-settings framework with one connection group for Flink, created
 * fresh on each call.
 */
package com.jetbrains.bigdatatools.flink.settings

import com.jetbrains.bigdatatools.common.settings.connections.ConnectionGroup
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionSettingProvider

class FlinkSettingsProvider : ConnectionSettingProvider {
  override fun createConnectionGroups(): List<ConnectionGroup> {
    return listOf(FlinkConnectionGroup())
  }
}
