/*
 * Builds TLS sockets for the AWS SDK's bundled Apache HTTP client that can go through a SOCKS
 * proxy. The proxy is used when the request context holds an InetSocketAddress under
 * "socks.address". createSocket makes the unconnected socket, and connectSocket then connects it
 * and adds TLS, so both calls read the same attribute.
 */
package org.jetbrains.hdfsplugin.hdfs.drivers.s3

import com.amazonaws.thirdparty.apache.http.HttpHost
import com.amazonaws.thirdparty.apache.http.conn.ssl.SSLConnectionSocketFactory
import com.amazonaws.thirdparty.apache.http.protocol.HttpContext
import com.intellij.util.net.ssl.CertificateManager

import java.net.InetSocketAddress
import java.net.Proxy
import java.net.Socket

/**
 * Certificates are trusted through the IDE's CertificateManager context, and host names are
 * checked with the default verifier.
 */
internal class S3SocksSSLConnectionSocketFactory: SSLConnectionSocketFactory(
    CertificateManager.getInstance().sslContext,
    SSLConnectionSocketFactory.getDefaultHostnameVerifier()
) {

    override fun connectSocket(
        connectTimeout: Int,
        socket: Socket?,
        host: HttpHost,
        remoteAddress: InetSocketAddress,
        localAddress: InetSocketAddress?,
        context: HttpContext
    ): Socket {
        // The as? cast gives null for a missing attribute or one of another type, so both of those
        // take the direct path.
        val socksProxyAddress = context.getAttribute("socks.address") as? InetSocketAddress
        // Through a SOCKS proxy the host name is left unresolved so the proxy resolves it
        return if (socksProxyAddress != null)
           super.connectSocket(
               connectTimeout,
               socket,
               host,
               InetSocketAddress.createUnresolved(host.hostName, remoteAddress.port),
               localAddress,
               context
           )
        else
           super.connectSocket(connectTimeout, socket, host, remoteAddress, localAddress, context)
    }

    override fun createSocket(context: HttpContext): Socket {
        val socksProxyAddress = context.getAttribute("socks.address") as? InetSocketAddress
        return if (socksProxyAddress != null)
            // The socket is not connected yet; connectSocket later connects it through the proxy.
            Socket(Proxy(Proxy.Type.SOCKS, socksProxyAddress))
       else
            super.createSocket(context)
    }
}
