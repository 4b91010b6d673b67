/*
 * Declares the transient storage connection group, keyed by GROUP_ID, with a localized name and a
 * generated folder icon; GeneralConnectionSettingsProvider builds a fresh one on each call.
 */
package com.jetbrains.bigdatatools.settings.connections

import com.intellij.icons.AllIcons
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionGroup
import com.jetbrains.bigdatatools.util.MessagesBundle

class StorageConnectionGroup : ConnectionGroup(GROUP_ID, MessagesBundle.message("connection.group.name.storage"),
                                               AllIcons.Modules.GeneratedFolder) {
  override val isTransient = true

  companion object {
    const val GROUP_ID = "StorageConnectionGroup"
  }
}
