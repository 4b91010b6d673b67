/*
 * Declares the transient monitoring connection group, keyed by GROUP_ID, with a localized name and
 * a data tables icon; GeneralConnectionSettingsProvider builds a fresh one on each call.
 */
package com.jetbrains.bigdatatools.settings.connections

import com.intellij.icons.AllIcons
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionGroup
import com.jetbrains.bigdatatools.util.MessagesBundle

class MonitoringConnectionGroup : ConnectionGroup(GROUP_ID, MessagesBundle.message("connection.group.name.monitoring"),
                                                  AllIcons.Nodes.DataTables) {
  override val isTransient = true

  companion object {
    const val GROUP_ID = "MonitoringConnectionGroup"
  }
}
