/*
 * Builds Apache HttpClient instances with pooled connections, IDE certificates, HTTP proxy
 * credentials and Kerberos SPNEGO authentication. createHttpClient puts socket factories, a
 * connection manager, credentials and auth schemes into a builder, then lets the caller's modifier
 * adjust it. Both nested socket factories send a connection through a SOCKS proxy whenever the
 * request context holds a "socks.address" InetSocketAddress, passing the host name unresolved.
 */
package com.jetbrains.bigdatatools.connection

import com.intellij.util.net.ssl.CertificateManager
import com.jetbrains.bigdatatools.common.connection.ProxySettings
import com.jetbrains.bigdatatools.common.connection.ProxyType
import com.jetbrains.bigdatatools.settings.kerberos.KerberosClientHelper
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.Socket
import java.security.Principal
import org.apache.http.HttpHost
import org.apache.http.auth.AuthScope
import org.apache.http.auth.AuthSchemeProvider
import org.apache.http.auth.Credentials
import org.apache.http.auth.UsernamePasswordCredentials
import org.apache.http.client.CredentialsProvider
import org.apache.http.client.config.AuthSchemes
import org.apache.http.config.RegistryBuilder
import org.apache.http.conn.DnsResolver
import org.apache.http.conn.socket.ConnectionSocketFactory
import org.apache.http.conn.socket.PlainConnectionSocketFactory

import org.apache.http.conn.ssl.SSLConnectionSocketFactory
import org.apache.http.impl.auth.SPNegoSchemeFactory
import org.apache.http.impl.client.BasicCredentialsProvider
import org.apache.http.impl.client.CloseableHttpClient
import org.apache.http.impl.client.HttpClientBuilder
import org.apache.http.impl.client.HttpClients
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager
import org.apache.http.protocol.HttpContext

/** [HttpClients] with intellij specific functionality, proxy and kerberos support.  */
object BdtHttpClients {
  /**
   * One instance is shared by every client, while a new SSL factory is built for each client.
   */
  private val plainSocketFactory = SocksPlainConnectionSocketFactory()

  /**
   * Create a custom HttpClient with BDT client features (kerberos, ide proxy auth).
   *
   * @param proxy is a proxy settings that already built with ide system proxy.
   * @param modifier function that could modify httpClientBuilder before client instantiating.
   */
  fun createHttpClient(proxy: ProxySettings?,
                       modifier: HttpClientBuilder.() -> HttpClientBuilder = { this }): CloseableHttpClient {


    // Runs on every createHttpClient call, before the SPNEGO scheme and JAAS-backed credentials
    // below are set up.
    KerberosClientHelper.initialize()
    KerberosClientHelper.subscribeOnSettingsChange()

    // Both registered factories check the "socks.address" attribute, so SOCKS routing applies to
    // http and https alike.
    val sfr = RegistryBuilder.create<ConnectionSocketFactory>()
      .register("http", plainSocketFactory)
      .register("https", SocksSSLConnectionSocketFactory())
      .build()

    // A null proxy or any non-SOCKS type keeps the pool's default DNS resolution.
    val connectionManager = if (proxy?.type == ProxyType.SOCKS) PoolingHttpClientConnectionManager(sfr, FakeDnsResolver())
    else PoolingHttpClientConnectionManager(sfr)
    // Up to 100 pooled connections per route and 200 in all; a connection idle over 1000 ms is
    // validated before reuse.
    connectionManager.defaultMaxPerRoute = 100
    connectionManager.maxTotal = 200
    connectionManager.validateAfterInactivity = 1000

    val credentialsProvider: CredentialsProvider = BasicCredentialsProvider().also {
      addKerberosCredentials(it)

      // Skipped when the proxy or its host is null or blank, which leaves only the Kerberos entry.
      if (proxy?.host?.isNotBlank() == true) {
        addProxyHttpAuthCredentials(proxy, it)
      }
    }


    // The true argument makes SPNEGO strip the port from the service principal name.
    val authSchemeRegistry = RegistryBuilder.create<AuthSchemeProvider>()
      .register(AuthSchemes.SPNEGO, SPNegoSchemeFactory(true))
      .build()

    val builder = HttpClients.custom()
      .setConnectionManager(connectionManager)
      .setDefaultAuthSchemeRegistry(authSchemeRegistry)
      .setDefaultCredentialsProvider(credentialsProvider)


    // The modifier runs last, so its settings override those above; the default returns the
    // builder unchanged.
    return builder.modifier().build()
  }

  private fun addKerberosCredentials(credentialsProvider: CredentialsProvider) {
    // Empty credentials make SPNEGO take the principal from the JAAS login context.
    val jaasCredentials = object : Credentials {
      override fun getPassword(): String? = null
      override fun getUserPrincipal(): Principal? = null
    }
    credentialsProvider.setCredentials(AuthScope.ANY, jaasCredentials)
  }

  private fun addProxyHttpAuthCredentials(proxy: ProxySettings, credentialsProvider: CredentialsProvider) {


    // SOCKS proxies and null credentials add nothing here; BdtSocksProxyAuth registers SOCKS
    // credentials separately.
    if (proxy.type == ProxyType.HTTP) {
      proxy.credentials?.let { credentials ->
        val proxyHost = HttpHost(proxy.host.trim(), proxy.port)
        val authScope = AuthScope(proxyHost)
        // This host-and-port scope is more specific than AuthScope.ANY, so
        // BasicCredentialsProvider picks these credentials for the proxy; a null user name or
        // password becomes an empty string.
        credentialsProvider.setCredentials(authScope, UsernamePasswordCredentials(credentials.userName ?: "",
                                                                                  credentials.passwordAsString ?: ""))
      }
    }
  }

  /**
   * With "socks.address" set, createSocket returns an unconnected socket bound to that SOCKS
   * proxy, and connectSocket then connects it; without the attribute both fall back to the default
   * behaviour.
   */
  class SocksPlainConnectionSocketFactory : PlainConnectionSocketFactory() {
    override fun createSocket(context: HttpContext): Socket {
      val socksaddr = context.getAttribute("socks.address") as? InetSocketAddress
      return if (socksaddr != null) {
        val proxy = Proxy(Proxy.Type.SOCKS, socksaddr)
        Socket(proxy)
      }
      else {
        super.createSocket(context)
      }
    }

    override fun connectSocket(connectTimeout: Int,
                               socket: Socket?,
                               host: HttpHost,
                               remoteAddress: InetSocketAddress,
                               localAddress: InetSocketAddress?,
                               context: HttpContext): Socket {
      val socksaddr = context.getAttribute("socks.address") as? InetSocketAddress
      return if (socksaddr != null) {
        // The host name is kept unresolved so the proxy resolves it: host "db.local" on port 8080
        // becomes unresolved db.local:8080, and any address from FakeDnsResolver is not used.
        val unresolvedRemote = InetSocketAddress.createUnresolved(host.hostName, remoteAddress.port)
        super.connectSocket(connectTimeout, socket, host, unresolvedRemote, localAddress, context)
      }
      else {
        super.connectSocket(connectTimeout, socket, host, remoteAddress, localAddress, context)
      }
    }
  }

  /**
   * Uses the IDE CertificateManager's SSL context, and super.connectSocket layers TLS over the
   * connected SOCKS socket.
   */
  class SocksSSLConnectionSocketFactory : SSLConnectionSocketFactory(CertificateManager.getInstance().sslContext,
                                                                     SSLConnectionSocketFactory.getDefaultHostnameVerifier()) {
    override fun createSocket(context: HttpContext): Socket {
      val socksaddr = context.getAttribute("socks.address") as? InetSocketAddress
      return if (socksaddr != null) {
        val proxy = Proxy(Proxy.Type.SOCKS, socksaddr)
        Socket(proxy)
      }
      else {
        super.createSocket(context)
      }
    }

    override fun connectSocket(connectTimeout: Int,
                               socket: Socket?,
                               host: HttpHost,
                               remoteAddress: InetSocketAddress,
                               localAddress: InetSocketAddress?,
                               context: HttpContext): Socket {
      val socksaddr = context.getAttribute("socks.address") as? InetSocketAddress
      return if (socksaddr != null) {
        val unresolvedRemote = InetSocketAddress.createUnresolved(host.hostName, remoteAddress.port)
        super.connectSocket(connectTimeout, socket, host, unresolvedRemote, localAddress, context)
      }
      else {
        super.connectSocket(connectTimeout, socket, host, remoteAddress, localAddress, context)
      }
    }
  }

  /**
   * Only installed for SOCKS pools; every host resolves to the same fixed address, which
   * connectSocket replaces when "socks.address" is set.
   */
  class FakeDnsResolver : DnsResolver {
    override fun resolve(host: String?): Array<InetAddress> {
      return arrayOf(InetAddress.getByAddress(byteArrayOf(1, 1, 1, 1)))
    }
  }
}
