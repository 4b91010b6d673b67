/*
 * Registers the Databricks connection kind with the shared connection factory, passing its group
 * id, localized display name, icon and category, and supplies the defaults each newly created
 * connection starts from.
 */
package com.jetbrains.bigdatatools.databricks.settings

import com.jetbrains.bigdatatools.common.settings.connections.ConnectionFactory
import com.jetbrains.bigdatatools.databricks.rfs.DatabricksConnectionData
import com.jetbrains.bigdatatools.databricks.util.DbMessagesBundle

import icons.BigdatatoolsDatabricksIcons

class DatabricksConnectionGroup
  : ConnectionFactory<DatabricksConnectionData>(DatabricksSettingsIds.GROUP_ID,
                                                DbMessagesBundle.message("connection.group.name"),
                                                BigdatatoolsDatabricksIcons.Databricks,
                                                "DataProcessingPlatforms") {
  override fun newData(): DatabricksConnectionData {
    // Each call builds a fresh data object, so a new connection never shares state with another.
    return DatabricksConnectionData().apply {
      name = "Databricks connection"
      uri = "127.0.0.1:9092"
    }
  }
}
