/*
 * Gives the connection settings framework one Hadoop connection group, built afresh on every call.
 */
package com.jetbrains.hadoop.monitoring.settings

import com.jetbrains.bigdatatools.common.settings.connections.ConnectionGroup
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionSettingProvider

class HadoopSettingsProvider : ConnectionSettingProvider {
  override fun createConnectionGroups(): List<ConnectionGroup> = listOf(
    HadoopConnectionGroup())
}
