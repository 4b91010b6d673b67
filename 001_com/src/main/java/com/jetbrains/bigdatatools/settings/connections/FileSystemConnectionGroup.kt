/*
 * Declares the transient file system connection group with its fixed GROUP_ID, a localized name
 * and a folder icon; GeneralConnectionSettingsProvider creates it.
 */
package com.jetbrains.bigdatatools.settings.connections

import com.intellij.icons.AllIcons
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionGroup
import com.jetbrains.bigdatatools.util.MessagesBundle

class FileSystemConnectionGroup : ConnectionGroup(GROUP_ID, MessagesBundle.message("connection.group.name.fs"), AllIcons.Nodes.CopyOfFolder) {
  override val isTransient = true

  companion object {
    const val GROUP_ID = "FSConnectionGroup"
  }
}
