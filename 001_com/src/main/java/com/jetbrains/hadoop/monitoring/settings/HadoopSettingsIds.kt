/*
 * Holds the group id that ties Hadoop connections to their group.
 */
package com.jetbrains.hadoop.monitoring.settings

object HadoopSettingsIds {
  const val GROUP_ID = "HadoopMonitoringConnections"
}
