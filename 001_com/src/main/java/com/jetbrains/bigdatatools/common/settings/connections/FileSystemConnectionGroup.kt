/*
 * Declares the file-system connection group, passing ConnectionGroup a constant id, a name from
 * the message bundle and a folder icon.
 */
package com.jetbrains.bigdatatools.common.settings.connections

import com.intellij.icons.AllIcons
import com.jetbrains.bigdatatools.common.util.MessagesBundle

class FileSystemConnectionGroup: ConnectionGroup(
  groupId = GROUP_ID,
  groupName = MessagesBundle.message("connection.group.name.fs"),
  groupIcon = AllIcons.Nodes.CopyOfFolder
) {
  companion object {
    const val GROUP_ID: String = "FSConnectionGroup"
  }
}
