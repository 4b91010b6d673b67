/*
 * Exposes the Databricks connection group to the settings framework. Each call returns a new list
 * holding a new group instance.
 */
package com.jetbrains.bigdatatools.databricks.settings

import com.jetbrains.bigdatatools.common.settings.connections.ConnectionGroup
import com.jetbrains.bigdatatools.common.settings.connections.InternalConnectionSettingsProvider

internal class DatabricksSettingsProvider : InternalConnectionSettingsProvider {
  override fun createConnectionGroups(): List<ConnectionGroup> =
    listOf(DatabricksConnectionGroup())
}
