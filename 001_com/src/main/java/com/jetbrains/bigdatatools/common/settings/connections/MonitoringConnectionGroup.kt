/*
 * Declares the monitoring connection group, passing ConnectionGroup a constant id, a name looked
 * up in the message bundle, and a data-tables icon.
 */
package com.jetbrains.bigdatatools.common.settings.connections

import com.intellij.icons.AllIcons
import com.jetbrains.bigdatatools.common.util.MessagesBundle

class MonitoringConnectionGroup : ConnectionGroup(
  groupId = GROUP_ID,
  groupName = MessagesBundle.message("connection.group.name.monitoring"),
  groupIcon = AllIcons.Nodes.DataTables
) {
  companion object {
    const val GROUP_ID: String = "MonitoringConnectionGroup"
  }
}
