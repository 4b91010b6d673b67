// Stand-in for the host, written from this project's calls.
package com.intellij.ssh

/** How an SFTP channel is started: the server's subsystem, or a command (such as an sftp-server run through sudo). */
class SftpChannelConfig {
  /** A command that speaks SFTP on its standard streams, e.g. `/usr/lib/openssh/sftp-server`. */
  class SftpCommand(val command: String, val sudoCommand: SudoCommand? = null)

  /** The sudo command (e.g. `sudo`) and who answers its password prompt. */
  class SudoCommand(val command: String, val sudoPasswordStringProvider: PasswordStringProvider)
}
