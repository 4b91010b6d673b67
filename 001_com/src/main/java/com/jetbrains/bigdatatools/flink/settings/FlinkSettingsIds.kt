/*
 * Holds the fixed id and the localized display name of the Flink connection group.
 */
package com.jetbrains.bigdatatools.flink.settings

import com.jetbrains.bigdatatools.flink.util.FlinkMessagesBundle

object FlinkSettingsIds {
  const val GROUP_ID: String = "FlinkConnections"
  val GROUP_NAME: String = FlinkMessagesBundle.message("settings.group.name")
}
