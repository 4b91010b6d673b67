/*
 * Supplies the connection settings framework with one SFTP connection group, which is newly
 * constructed on each createConnectionGroups call.
 */
package com.jetbrains.bigdatatools.sftp.settings

import com.jetbrains.bigdatatools.common.settings.connections.ConnectionGroup
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionSettingProvider

class SftpSettingsProvider : ConnectionSettingProvider {
  override fun createConnectionGroups(): List<ConnectionGroup> = listOf(SftpConnectionGroup())
}
