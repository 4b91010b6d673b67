package com.intellij.bigdatatools.zeppelin.settings

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.manager.RfsConnectionFactory

/**
 * Makes a Zeppelin connection to the given address; the connection has no SSH tunnel, so an SSH config is not used.
 */
class ZeppelinConnectionFactory : RfsConnectionFactory {
  override fun create(groupId: String, project: Project?, name: String, sshConfig: String?, url: String,
                      additionalData: Map<String, String>): ConnectionData? {
    if (groupId != "ZeppelinConnections") return null
    val connData = ZeppelinConnectionGroup().createBlankData(null, project != null)
    connData.uri = url
    connData.name = name
    return connData
  }
}
