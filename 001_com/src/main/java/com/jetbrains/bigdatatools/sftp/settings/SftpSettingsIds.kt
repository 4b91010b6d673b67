/*
 * Holds the identifier string for the SFTP connections settings group.
 */
package com.jetbrains.bigdatatools.sftp.settings

object SftpSettingsIds {
  const val GROUP_ID = "SftpConnections"
}
