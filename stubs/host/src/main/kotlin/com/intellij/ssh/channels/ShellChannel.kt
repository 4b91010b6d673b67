// Stand-in for the host, written from this project's calls.
package com.intellij.ssh.channels

import net.schmizz.sshj.SSHClient
import net.schmizz.sshj.connection.channel.direct.Session

/** An interactive shell on the remote host (with a terminal). */
class ShellChannel(private val client: SSHClient) : AutoCloseable {
  private val session: Session = client.startSession().apply { allocateDefaultPTY() }

  val shell: Session.Shell = session.startShell()

  /** Types [text] into the shell. */
  fun send(text: String) {
    shell.outputStream.write(text.toByteArray())
    shell.outputStream.flush()
  }

  override fun close() {
    session.close()
    client.close()
  }
}
