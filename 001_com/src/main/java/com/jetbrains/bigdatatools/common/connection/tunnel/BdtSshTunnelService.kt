/*
 * Opens SSH local port forwards for connections whose tunnel is enabled. createIfRequired looks up
 * the IDE SSH configuration by id, takes the remote host and port from the connection URI and asks
 * SshPortForward.open for a forward. The handler it returns carries the URI that
 * BdtSshTunnelConnectionUtils builds for the local port, and it closes the forward when disposed.
 * open connects and authenticates an SSHClient, binds a loopback server socket on a free port and
 * runs the forwarder's accept loop on a daemon thread, checking host keys with
 * AcceptNewKnownHosts.
 */
package com.jetbrains.bigdatatools.common.connection.tunnel

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.remote.AuthType
import com.intellij.ssh.config.unified.SshConfig
import com.intellij.ssh.config.unified.SshConfigManager
import com.jetbrains.bigdatatools.common.connection.exception.BdtTunnelException
import com.jetbrains.bigdatatools.common.connection.tunnel.model.ConnectionSshTunnelData
import com.jetbrains.bigdatatools.common.util.BdtUrlUtils
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.connection.tunnel.BdtSshTunnelConnectionUtils
import com.jetbrains.bigdatatools.connection.tunnel.SshTunnelData
import net.schmizz.sshj.SSHClient
import net.schmizz.sshj.common.KeyType
import net.schmizz.sshj.connection.channel.direct.LocalPortForwarder
import net.schmizz.sshj.connection.channel.direct.Parameters
import net.schmizz.sshj.transport.verification.OpenSSHKnownHosts
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.security.PublicKey
import kotlin.concurrent.thread

object BdtSshTunnelService {
  private val logger = Logger.getInstance(BdtSshTunnelService::class.java)

  /**
   * With the tunnel enabled, forwards a free local port over SSH to the host and port of uri and returns the handler
   * whose tunnelledUri points at that port; null when the tunnel is off. Disposing the handler closes the tunnel.
   */
  fun createIfRequired(project: Project?,
                       tunnelData: ConnectionSshTunnelData,
                       uri: String,
                       id: String,
                       isTest: Boolean): UriTunnelHandler? {
    if (!tunnelData.isEnabled) return null
    // A missing config id and an id that matches no configuration end in the same tunnel
    // exception, so a deleted SSH configuration fails here and not at connect time.
    val sshConfig = tunnelData.configId?.let { SshConfigManager.getInstance(project).findConfigById(it) }
                    ?: throw BdtTunnelException(IllegalStateException(MessagesBundle.message("ssh.tunnel.config.not.found")))
    val url = BdtUrlUtils.convertToUrlObject(uri)
    // A port of -1 means the URI names none, so the default port of its scheme is used instead,
    // such as 80 for an http URI.
    val data = SshTunnelData(project, sshConfig, url.host, if (url.port != -1) url.port else url.defaultPort)
    // Only an IOException is wrapped as a tunnel exception; any other failure from open propagates
    // unchanged.
    val forward = try {
      SshPortForward.open(data, id)
    }
    catch (e: IOException) {
      throw BdtTunnelException(e)
    }
    logger.info("SSH tunnel of $id${if (isTest) " (test)" else ""}: local port ${forward.localPort} to ${data.remoteHost}:${data.remotePort}")
    return UriTunnelHandler(BdtSshTunnelConnectionUtils.getUrlForTunnel(uri, forward.localPort), forward)
  }

  /**
   * Owns the SSH client and the local listening socket of one forward; closing it stops both.
   */
  private class SshPortForward(private val client: SSHClient, private val serverSocket: ServerSocket) : Closeable {
    val localPort: Int get() = serverSocket.localPort

    override fun close() {
      // The socket is closed before the client, so the listen loop fails on an already closed
      // socket and that stop is not logged.
      serverSocket.close()
      client.close()
    }

    companion object {
      fun open(data: SshTunnelData, id: String): SshPortForward {
        val client = SSHClient()
        val serverSocket = ServerSocket()
        try {
          client.connectTimeout = 15_000
          // The verifier has to be in place before connect, because the server's host key is
          // checked during the connect handshake.
          client.addHostKeyVerifier(AcceptNewKnownHosts())
          client.connect(data.sshConfig.host, data.sshConfig.port)
          authenticate(client, data.sshConfig)
          serverSocket.reuseAddress = true
          // Port 0 lets the OS choose a free port, and the loopback address keeps the forward
          // reachable only from this machine.
          serverSocket.bind(InetSocketAddress(InetAddress.getLoopbackAddress(), 0))
          // The local side is the loopback address and the bound port; the remote side is the host
          // and port the SSH server connects to on our behalf.
          val parameters = Parameters(InetAddress.getLoopbackAddress().hostAddress, serverSocket.localPort, data.remoteHost, data.remotePort)
          val forwarder: LocalPortForwarder = client.newLocalPortForwarder(parameters, serverSocket)
          // listen blocks while it accepts connections until the socket closes, so it runs on its
          // own daemon thread that does not keep the JVM alive.
          thread(isDaemon = true, name = "SSH tunnel $id") {
            try {
              forwarder.listen()
            }
            catch (e: IOException) {
              // Closing the forward also ends listen with an IOException; only a stop while the
              // socket is still open gets logged.
              if (!serverSocket.isClosed) logger.info("SSH tunnel of $id stopped", e)
            }
          }
          return SshPortForward(client, serverSocket)
        }
        catch (t: Throwable) {
          serverSocket.close()
          client.close()
          throw t
        }
      }

      private fun authenticate(client: SSHClient, config: SshConfig) {
        // PASSWORD sends the stored password (empty when none is stored), KEY_PAIR loads the key
        // file at keyPath, and any other type tries sshj's default public-key authentication.
        when (config.authType) {
          AuthType.PASSWORD -> client.authPassword(config.username, config.password.orEmpty())
          AuthType.KEY_PAIR -> client.authPublickey(config.username, client.loadKeys(config.keyPath))
          else -> client.authPublickey(config.username)
        }
      }
    }
  }

  /**
   * Checks the server against ~/.ssh/known_hosts: a changed key is refused, a host not listed there is accepted and its
   * key is added to the file, so a later change of that key is refused.
   */
  private class AcceptNewKnownHosts : OpenSSHKnownHosts(File(System.getProperty("user.home"), ".ssh/known_hosts")) {
    override fun hostKeyUnverifiableAction(hostname: String, key: PublicKey): Boolean {
      // Creates the .ssh directory when it does not exist yet, so that write can create the file.
      khFile.parentFile.mkdirs()
      write(HostEntry(null, hostname, KeyType.fromKey(key), key))
      return true
    }
  }
}
