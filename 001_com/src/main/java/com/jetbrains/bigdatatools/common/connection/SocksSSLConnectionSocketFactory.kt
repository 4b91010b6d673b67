/*
 * Creates TLS sockets for Apache HttpClient using the IDE CertificateManager's SSL context and the
 * default hostname verifier, and can route them through a SOCKS proxy. Both overrides read the
 * InetSocketAddress stored under the "socks.address" context attribute. createSocket makes an
 * unconnected socket bound to that proxy, and connectSocket then connects it, with the superclass
 * layering TLS on top. Without that attribute both fall back to the superclass unchanged.
 */
package com.jetbrains.bigdatatools.common.connection

import com.intellij.util.net.ssl.CertificateManager
import org.apache.http.HttpHost
import org.apache.http.conn.ssl.SSLConnectionSocketFactory
import org.apache.http.protocol.HttpContext
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.Socket

class SocksSSLConnectionSocketFactory : SSLConnectionSocketFactory(CertificateManager.getInstance().sslContext,
                                                                   SSLConnectionSocketFactory.getDefaultHostnameVerifier()) {
  // When a SOCKS address is set in the context, the socket is opened through that SOCKS proxy
  override fun createSocket(context: HttpContext): Socket {
    // A missing attribute, or one that is not an InetSocketAddress, yields the superclass's direct
    // socket.
    val socksAddress = context.getAttribute("socks.address") as? InetSocketAddress ?: return super.createSocket(context)
    val proxy = Proxy(Proxy.Type.SOCKS, socksAddress)
    return Socket(proxy)
  }

  // Through a SOCKS proxy the remote host is left unresolved so the proxy resolves it
  override fun connectSocket(connectTimeout: Int,
                             socket: Socket?,
                             host: HttpHost,
                             remoteAddress: InetSocketAddress,
                             localAddress: InetSocketAddress?,
                             context: HttpContext): Socket {
    val socksAddress = context.getAttribute("socks.address") as? InetSocketAddress ?: return super.connectSocket(connectTimeout, socket,
                                                                                                                 host, remoteAddress,
                                                                                                                 localAddress, context)
    val unresolvedRemote = InetSocketAddress.createUnresolved(host.hostName, remoteAddress.port)
    return super.connectSocket(connectTimeout, socket, host,
                               unresolvedRemote, localAddress,
                               context)
  }

}
