package com.jetbrains.bigdatatools.connection.tunnel

import com.intellij.openapi.project.Project
import com.intellij.ssh.config.unified.SshConfig

/**
 * One tunnel: a local port forwarded through the SSH server of sshConfig to remoteHost:remotePort.
 */
data class SshTunnelData(val project: Project?, val sshConfig: SshConfig, val remoteHost: String, val remotePort: Int)
