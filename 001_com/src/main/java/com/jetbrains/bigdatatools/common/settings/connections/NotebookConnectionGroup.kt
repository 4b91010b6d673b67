/*
 * Declares the notebook connection group, passing ConnectionGroup a constant id, a name looked up
 * in the message bundle, and a layout icon.
 */
package com.jetbrains.bigdatatools.common.settings.connections

import com.intellij.icons.AllIcons
import com.jetbrains.bigdatatools.common.util.MessagesBundle

class NotebookConnectionGroup : ConnectionGroup(
  groupId = GROUP_ID,
  groupName = MessagesBundle.message("connection.group.name.notebook"),
  groupIcon = AllIcons.General.LayoutEditorOnly
) {
  companion object {
    const val GROUP_ID: String = "NotebookConnectionGroup"
  }
}
