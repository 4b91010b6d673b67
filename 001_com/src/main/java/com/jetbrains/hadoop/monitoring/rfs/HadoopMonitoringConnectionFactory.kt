/*
 * Builds a HadoopConnectionData from a name and URL, optionally with an SSH config for tunnelling,
 * and returns null for any group other than the Hadoop one.
 */
package com.jetbrains.hadoop.monitoring.rfs

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.connection.tunnel.model.ConnectionSshTunnelData
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.manager.RfsConnectionFactory
import com.jetbrains.hadoop.monitoring.settings.HadoopConnectionGroup
import com.jetbrains.hadoop.monitoring.settings.HadoopSettingsIds

/**
 * Makes a Hadoop YARN connection to the given ResourceManager address (through the SSH config, when one is given).
 */
class HadoopMonitoringConnectionFactory : RfsConnectionFactory {
  override fun create(groupId: String, project: Project?, name: String, sshConfig: String?, url: String,
                      additionalData: Map<String, String>): ConnectionData? {
    if (groupId != HadoopSettingsIds.GROUP_ID) return null
    // The second argument is true only when a project is given.
    val connData = HadoopConnectionGroup().createBlankData(null, project != null)
    connData.uri = url
    connData.name = name
    // A given SSH config is wrapped in tunnel data with the flag true; when it is null, the blank
    // data's tunnel settings stay unchanged.
    sshConfig?.let { connData.tunnelData = ConnectionSshTunnelData(true, it) }
    return connData
  }
}
