/*
 * Registers SFTP connections as a connection factory with an identifier, a localized group name,
 * an icon and a further group identifier. Each new connection starts with default settings and the
 * name SFTP connection.
 */
package com.jetbrains.bigdatatools.sftp.settings

import com.jetbrains.bigdatatools.common.settings.connections.ConnectionFactory
import com.jetbrains.bigdatatools.sftp.util.SftpMessagesBundle

import icons.BigdatatoolsSftpIcons

class SftpConnectionGroup : ConnectionFactory<SftpConnectionData>(
  "SftpConnections",
  SftpMessagesBundle.message("connection.group.name.sftp"),
  BigdatatoolsSftpIcons.Sftp,
  "FSConnectionGroup") {
  override fun newData(): SftpConnectionData {
    return SftpConnectionData().apply { name = "SFTP connection" }
  }
}
