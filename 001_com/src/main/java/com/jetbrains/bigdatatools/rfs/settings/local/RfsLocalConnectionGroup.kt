/*
 * Factory for local-folder connections, registered under GROUP_ID beneath the file-system
 * connection group. New connections get the localized default name and the root path default of
 * RfsLocalConnectionData.
 */
package com.jetbrains.bigdatatools.rfs.settings.local

import com.jetbrains.bigdatatools.common.rfs.icons.RfsIcons
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionFactory
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.common.settings.connections.FileSystemConnectionGroup

class RfsLocalConnectionGroup : ConnectionFactory<RfsLocalConnectionData>(GROUP_ID,
                                                                          MessagesBundle.message("connection.group.name.local"),
                                                                          RfsIcons.LOCAL_ICON,
                                                                          FileSystemConnectionGroup.GROUP_ID) {
  /**
   * Returns a new instance on each call, so connections never share mutable data.
   */
  override fun newData(): RfsLocalConnectionData = RfsLocalConnectionData().apply {
    name = MessagesBundle.message("connection.local.default.name")
  }

  companion object {
    const val GROUP_ID = "RfsLocalConnections"
  }
}
