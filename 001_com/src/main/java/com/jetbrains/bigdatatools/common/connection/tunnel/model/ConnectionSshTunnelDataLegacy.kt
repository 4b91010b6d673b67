package com.jetbrains.bigdatatools.common.connection.tunnel.model

import com.intellij.openapi.project.Project
import com.intellij.ssh.config.unified.SshConfig
import com.intellij.ssh.config.unified.SshConfigManager

/**
 * The stored form of a connection's SSH tunnel. Older settings kept the tunnel target here (remoteHost, remotePort);
 * migrateTunnel moves it into the connection's address and leaves them empty.
 */
data class ConnectionSshTunnelDataLegacy(val isEnabled: Boolean = false,
                                         val configId: String? = null,
                                         val remoteHost: String = "",
                                         val remotePort: Int = -1) {
  fun getSshConfig(project: Project?): SshConfig? = configId?.let { SshConfigManager.getInstance(project).findConfigById(it) }

  companion object {
    val DEFAULT = ConnectionSshTunnelDataLegacy()
  }
}
