/*
 * Supplies the single Spark connection group to the connection settings, creating a new
 * SparkConnectionGroup on each call.
 */
package com.jetbrains.spark.monitoring.settings

import com.jetbrains.bigdatatools.common.settings.connections.ConnectionGroup
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionSettingProvider

class SparkSettingsProvider : ConnectionSettingProvider {
  override fun createConnectionGroups(): List<ConnectionGroup> = listOf(SparkConnectionGroup())
}
