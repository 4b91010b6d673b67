/*
 * Holds the group id shared by the connection group and the tool window.
 */
package com.jetbrains.bigdatatools.databricks.settings

object DatabricksSettingsIds {
  const val GROUP_ID = "DatabricksConnections"
}
