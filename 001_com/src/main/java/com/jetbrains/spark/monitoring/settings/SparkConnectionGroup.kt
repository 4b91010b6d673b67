/*
 * Registers the Spark connection factory under the monitoring parent group and fills each new
 * connection with a default name and a local URL.
 */
package com.jetbrains.spark.monitoring.settings

import com.jetbrains.bigdatatools.common.settings.connections.ConnectionFactory
import com.jetbrains.bigdatatools.settings.connections.MonitoringConnectionGroup
import com.jetbrains.spark.monitoring.util.SMMessagesBundle
import icons.BigdatatoolsSparkMonitoringIcons

/**
 * The parent group is MonitoringConnectionGroup.GROUP_ID.
 */
class SparkConnectionGroup : ConnectionFactory<SparkConnectionData>(GROUP_ID,
                                                                    SMMessagesBundle.message("connection.group.name"),
                                                                    BigdatatoolsSparkMonitoringIcons.Spark,
                                                                    MonitoringConnectionGroup.GROUP_ID) {
  /**
   * A new connection points at the web UI a local SparkContext serves.
   */
  override fun newData(): SparkConnectionData = SparkConnectionData().apply {
    name = SMMessagesBundle.message("connection.name.default")
    uri = "http://127.0.0.1:4040"
  }

  companion object {
    /**
     * Key that SparkMonitoringServiceProviderImpl matches in isSupport and uses to list and open
     * Spark connections.
     */
    const val GROUP_ID = "SparkMonitoringConnections"
  }
}
