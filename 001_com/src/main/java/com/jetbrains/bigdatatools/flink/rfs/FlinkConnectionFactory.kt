/*
 * Creates a blank Flink connection for an address when asked for the Flink group, and returns null
 * for any other group id.
 */
package com.jetbrains.bigdatatools.flink.rfs

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.connection.tunnel.model.ConnectionSshTunnelData
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.manager.RfsConnectionFactory
import com.jetbrains.bigdatatools.flink.settings.FlinkConnectionGroup
import com.jetbrains.bigdatatools.flink.settings.FlinkSettingsIds

/**
 * Makes a Flink connection to the given address (through the SSH config, when one is given).
 */
class FlinkConnectionFactory : RfsConnectionFactory {
  override fun create(groupId: String, project: Project?, name: String, sshConfig: String?, url: String,
                      additionalData: Map<String, String>): ConnectionData? {
    if (groupId != FlinkSettingsIds.GROUP_ID) return null
    // The second argument is true only when a project is given.
    val connData = FlinkConnectionGroup().createBlankData(null, project != null)
    connData.uri = url
    connData.name = name
    // With an SSH config name, the connection gets tunnel data built from it with the flag set to
    // true; without one, the blank data's tunnel setting stays as it is.
    sshConfig?.let { connData.tunnelData = ConnectionSshTunnelData(true, it) }
    return connData
  }
}
