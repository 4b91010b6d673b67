/*
 * Converts SSH tunnel settings between two forms: one where the remote host and port live in the
 * tunnel data, and one where they are written into the connection uri. getData fills the tunnel's
 * remote endpoint from the uri when it is empty. transformToConfigVersion2 moves a stored endpoint
 * into the uri and clears it from the tunnel, so a later getData derives it from the uri again.
 * getUrlForTunnel rewrites a uri to reach the local end of the tunnel.
 */
package com.jetbrains.bigdatatools.connection.tunnel

import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.net.NetUtils
import com.jetbrains.bigdatatools.common.connection.tunnel.model.ConnectionSshTunnelDataLegacy as ConnectionSshTunnelInfo
import com.jetbrains.bigdatatools.common.util.BdtUrlUtils
import java.net.URL

object BdtSshTunnelConnectionUtils {
  private val logger = Logger.getInstance(this::class.java)

  /** Fills the tunnel's remote host and port from the uri unless they are already set. */
  fun getData(uri: String, tunnel: ConnectionSshTunnelInfo): ConnectionSshTunnelInfo {
    // A disabled tunnel yields DEFAULT whatever the uri holds.
    if (!tunnel.isEnabled) {
      return ConnectionSshTunnelInfo.DEFAULT
    }

    if (tunnel.remoteHost.isNotEmpty()) { // Means that we already have initialize info for ssh tunnel
      logger.warn("Old config is not migrated to new one")
      return tunnel
    }

    val url = BdtUrlUtils.convertToUrlObject(uri)
    val host = url.host
    val port = if (url.port != -1) url.port else url.defaultPort
    return tunnel.copy(
      remoteHost = host,
      remotePort = port
    )
  }

  fun transformToConfigVersion2(uri: String, tunnel: ConnectionSshTunnelInfo): Pair<String, ConnectionSshTunnelInfo> {
    var oldRemoteHost = tunnel.remoteHost
    if (oldRemoteHost == "127.0.0.1" || oldRemoteHost == "localhost") {
      // A loopback remote host is replaced by the SSH config host when one resolves; otherwise the
      // loopback value is kept.
      oldRemoteHost = tunnel.getSshConfig(null)?.host ?: oldRemoteHost
    }
    if (!tunnel.isEnabled || oldRemoteHost.isEmpty()) {
      return uri to tunnel
    }

    val originalUrl = BdtUrlUtils.convertToUrlObject(uri)
    val urlHandler = BdtUrlUtils.getUrlHandler(originalUrl.protocol)
    val newUrl = URL(
      originalUrl.protocol,
      oldRemoteHost,
      tunnel.remotePort,
      originalUrl.file,
      urlHandler
    ).toExternalForm().removeSuffix("/")

    // An empty host and port -1 mark the endpoint as now living in the uri.
    return newUrl to tunnel.copy(remoteHost = "", remotePort = -1)
  }

  /** Only for ssh tunnels */
  fun getUrlForTunnel(uri: String,
                      localPort: Int): String {
    val urlObject = BdtUrlUtils.convertToUrlObject(uri)
    val protocol = urlObject.protocol

    val host = NetUtils.getLocalHostString()
    val port = localPort
    val file = urlObject.file
    val urlHandler = BdtUrlUtils.getUrlHandler(BdtUrlUtils.getProtocol(urlObject.toExternalForm()))
    // Only the host and port change: they become the local host and the forwarded local port,
    // while the protocol and path are kept.
    return URL(protocol, host, port, file, urlHandler).toExternalForm()
  }
}
