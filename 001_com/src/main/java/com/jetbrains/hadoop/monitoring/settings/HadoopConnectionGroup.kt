/*
 * Defines the Hadoop connection group from the shared group id, a localized name and an icon, and
 * fills each new connection with default values.
 */
package com.jetbrains.hadoop.monitoring.settings

import com.jetbrains.bigdatatools.common.settings.connections.ConnectionFactory
import com.jetbrains.hadoop.monitoring.util.HadoopMessagesBundle
import icons.BigdatatoolsHadoopMonitoringIcons

class HadoopConnectionGroup : ConnectionFactory<HadoopConnectionData>(HadoopSettingsIds.GROUP_ID,
                                                                      HadoopMessagesBundle.message("settings.group.name"),
                                                                      BigdatatoolsHadoopMonitoringIcons.ToolWindowHadoop, "MonitoringConnectionGroup") {
  /**
   * Each new connection starts with a fixed display name and plain HTTP to port 8088 on localhost.
   */
  override fun newData(): HadoopConnectionData {
    return HadoopConnectionData().apply {
      name = "Hadoop YARN connection"
      uri = "http://localhost:8088"
    }
  }
}
