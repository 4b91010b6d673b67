/*
 * Builds SFTP connection data for a connection request, returning null for any group id other than
 * "SftpConnections".
 */
package com.jetbrains.bigdatatools.sftp.connection

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.manager.RfsConnectionFactory
import com.jetbrains.bigdatatools.sftp.settings.SftpConnectionGroup

class SftpConnectionFactory : RfsConnectionFactory {
  override fun create(groupId: String, project: Project?, name: String, sshConfig: String?, url: String, additionalData: Map<String, String>): ConnectionData? {
    if(groupId != "SftpConnections") return null

    // The data is per-project exactly when a project is passed; sshId is only set when an SSH
    // config is given, so otherwise the blank data's value stays.
    return SftpConnectionGroup().createBlankData(isPerProject = project != null).apply {
      this.uri = url
      this.name = name
      sshConfig?.let { this.sshId = it }
    }
  }
}
