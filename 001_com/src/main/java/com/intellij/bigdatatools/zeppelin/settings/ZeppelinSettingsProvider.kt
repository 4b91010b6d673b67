/*
 * Hands the connection settings a single group, the Zeppelin connection group.
 */
package com.intellij.bigdatatools.zeppelin.settings

import com.jetbrains.bigdatatools.common.settings.connections.ConnectionGroup
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionSettingProvider

class ZeppelinSettingsProvider : ConnectionSettingProvider {
  override fun createConnectionGroups(): List<ConnectionGroup> = listOf(ZeppelinConnectionGroup())
}
