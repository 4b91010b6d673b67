/*
 * Registers Flink as a connection type under the id and localized name from FlinkSettingsIds. It
 * creates new FlinkConnectionData objects that are filled with default values.
 */
package com.jetbrains.bigdatatools.flink.settings

import com.jetbrains.bigdatatools.common.settings.connections.ConnectionFactory
import com.jetbrains.bigdatatools.flink.rfs.FlinkConnectionData
import com.jetbrains.bigdatatools.flink.util.FlinkMessagesBundle
import icons.BigdatatoolsFlinkIcons

class FlinkConnectionGroup : ConnectionFactory<FlinkConnectionData>(FlinkSettingsIds.GROUP_ID,
                                                                    FlinkSettingsIds.GROUP_NAME,
                                                                    BigdatatoolsFlinkIcons.Flink,
                                                                    "MonitoringConnectionGroup") {
  override fun newData(): FlinkConnectionData = FlinkConnectionData().apply {
    name = FlinkMessagesBundle.message("config.name.default")
    uri = "127.0.0.1:8080"
  }
}
