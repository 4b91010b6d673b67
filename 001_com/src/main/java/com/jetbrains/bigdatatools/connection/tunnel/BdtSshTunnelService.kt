/*
 * Builds SshTunnelData from the legacy tunnel's remote host and port, but only when an SSH config
 * resolves for the project; otherwise it returns null.
 */
package com.jetbrains.bigdatatools.connection.tunnel

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.connection.tunnel.model.ConnectionSshTunnelDataLegacy as ConnectionSshTunnelInfo

private fun ConnectionSshTunnelInfo.getSshTunnelData(project: Project?): SshTunnelData? {
  val sshTunnelData = getSshConfig(project)?.let {
    SshTunnelData(
      project = project,
      sshConfig = it,
      remoteHost = remoteHost,
      remotePort = remotePort
    )
  }
  return sshTunnelData
}
