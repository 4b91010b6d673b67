/*
 * Registers the local file system as a connection type by returning a list with one new
 * RfsLocalConnectionGroup on each call.
 */
package com.jetbrains.bigdatatools.rfs.settings.local

import com.jetbrains.bigdatatools.common.settings.connections.ConnectionGroup
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionSettingProvider

class RfsLocalConnectionSettingsProvider: ConnectionSettingProvider {
  override fun createConnectionGroups(): List<ConnectionGroup> = listOf(RfsLocalConnectionGroup())
}
