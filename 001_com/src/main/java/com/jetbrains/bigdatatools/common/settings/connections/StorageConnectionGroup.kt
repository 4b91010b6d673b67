/*
 * Declares the storage connection group, passing ConnectionGroup a constant id, a name looked up
 * in the message bundle, and a folder icon.
 */
package com.jetbrains.bigdatatools.common.settings.connections

import com.intellij.icons.AllIcons
import com.jetbrains.bigdatatools.common.util.MessagesBundle

class StorageConnectionGroup: ConnectionGroup(
  groupId = GROUP_ID,
  groupName = MessagesBundle.message("connection.group.name.storage"),
  groupIcon = AllIcons.Modules.GeneratedFolder
) {
  companion object {
    const val GROUP_ID: String = "StorageConnectionGroup"
  }
}
