package com.jetbrains.bigdatatools.sftp.connection

import com.intellij.openapi.util.NlsSafe
import com.intellij.ssh.config.unified.SshConfig

@NlsSafe
fun SshConfig.toAuthorityString(): String {
  // Port 22 is omitted, giving user@host, and any other port gives user@host:2222.
  val portInfo = if (port == 22) "" else ":$port"
  return "$username@$host$portInfo"
}
