// Stand-in for the host, written from this project's calls.
package com.intellij.ssh.channels

import com.intellij.ssh.RemoteFileObject
import net.schmizz.sshj.SSHClient
import net.schmizz.sshj.sftp.SFTPClient

/** An open SFTP channel; the sshj client stays in the field `sftp`, where the plug-in looks for it. */
class SftpChannel(private val client: SSHClient, private val sftp: SFTPClient) : AutoCloseable {
  val home: String
    get() = sftp.canonicalize(".")

  val isClosed: Boolean
    get() = !client.isConnected

  fun file(path: String): RemoteFileObject = RemoteFileObject(sftp, path)

  override fun close() {
    try {
      sftp.close()
    }
    finally {
      client.close()
    }
  }
}
