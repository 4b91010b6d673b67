/*
 * Builds pooled Apache HttpClient instances with SPNEGO authentication, proxy credentials, a
 * redirect strategy that can veto listed targets, and timeouts from ConnectionConst.
 * createHttpClient puts the socket factories, connection manager, credentials and request config
 * on one builder, then passes that builder to the caller's modifier before building. When the
 * request context carries a "socks.address" attribute, plain sockets are opened through that SOCKS
 * proxy and the target is passed by name.
 */
package com.jetbrains.bigdatatools.common.connection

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
import org.apache.http.client.CookieStore
import org.apache.http.client.CredentialsProvider
import org.apache.http.client.config.AuthSchemes
import org.apache.http.client.config.CookieSpecs
import org.apache.http.client.config.RequestConfig
import org.apache.http.config.RegistryBuilder
import org.apache.http.conn.DnsResolver
import org.apache.http.conn.socket.ConnectionSocketFactory
import org.apache.http.conn.socket.PlainConnectionSocketFactory
import org.apache.http.impl.auth.SPNegoSchemeFactory
import org.apache.http.impl.client.BasicCookieStore
import org.apache.http.impl.client.BasicCredentialsProvider
import org.apache.http.impl.client.CloseableHttpClient
import org.apache.http.impl.client.HttpClientBuilder
import org.apache.http.impl.client.HttpClients
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager
import org.apache.http.protocol.HttpContext

object BdtHttpClients {
  private val plainSocketFactory = SocksPlainConnectionSocketFactory()

  fun createHttpClient(proxy: ProxySettings?,
                       connectionConst: ConnectionConst = ConnectionConst.default,
                       cookieStore: CookieStore = BasicCookieStore(),
                       redirectExcludes: List<RedirectExclude> = emptyList(),
                       modifier: (HttpClientBuilder) -> HttpClientBuilder = { it }): CloseableHttpClient {

    /* Configure connection manager */
    val sfr = RegistryBuilder.create<ConnectionSocketFactory>()
      .register("http", plainSocketFactory)
      .register("https", SocksSSLConnectionSocketFactory())
      .build()

    // For SOCKS proxies the manager gets FakeDnsResolver, so the target host name is not resolved
    // locally. Other proxy types and a null proxy use the system resolver.
    val connectionManager = when (proxy?.type) {
      ProxyType.SOCKS -> PoolingHttpClientConnectionManager(sfr, FakeDnsResolver())
      else -> PoolingHttpClientConnectionManager(sfr)
    }

    // Pool limits are at most 100 leased connections per route and 200 in total. A pooled
    // connection idle for more than 1000 ms is checked before it is reused.
    connectionManager.defaultMaxPerRoute = 100
    connectionManager.maxTotal = 200
    connectionManager.validateAfterInactivity = 1000

    val credentialsProvider = BasicCredentialsProvider().apply {
      addKerberosCredentials(this)
    }
    if (proxy?.host != null && proxy.host.isNotBlank()) {
      addProxyHttpAuthCredentials(proxy, credentialsProvider)
    }

    // The SPNEGO factory is built with port stripping on, so the service principal comes from the
    // host name without the port.
    val authSchemeRegistry = RegistryBuilder.create<AuthSchemeProvider>()
      .register(AuthSchemes.SPNEGO, SPNegoSchemeFactory(true))
      .build()

    // The modifier runs after every default is set, so it can replace any of them before build. It
    // must return the builder to build.
    return modifier(
      HttpClients.custom()
        .setConnectionManager(connectionManager)
        .setDefaultAuthSchemeRegistry(authSchemeRegistry)
        .setDefaultCredentialsProvider(credentialsProvider).apply {
          setRedirectStrategy(BdtRedirectStrategy(excludes = redirectExcludes))
          setDefaultRequestConfig(defaultRequestConfig(connectionConst))
          setDefaultCookieStore(cookieStore)
        }
    ).build()
  }

  fun defaultRequestConfig(connectionConst: ConnectionConst): RequestConfig? = RequestConfig.custom()
    .setCookieSpec(CookieSpecs.STANDARD)
    .setConnectTimeout(connectionConst.connectionTimeout.toInt())
    .setConnectionRequestTimeout(connectionConst.connectionTimeout.toInt())
    .setSocketTimeout(connectionConst.readTimeout.toInt())
    .build()

  /**
   * The client only tries an auth scheme when some credentials match the scope, so SPNEGO needs
   * this entry even though the ticket comes from the Kerberos login and not from these values.
   */
  private fun addKerberosCredentials(credentialsProvider: CredentialsProvider) {
    // Credentials without principal and password, registered for any scope
    val jaasCredentials = object : Credentials {
      @Suppress("UsagesOfObsoleteApi")
      override fun getUserPrincipal(): Principal? = null

      override fun getPassword(): String? = null
    }

    credentialsProvider.setCredentials(AuthScope.ANY, jaasCredentials)
  }

  /**
   * SOCKS proxy credentials are not set here; BdtSocksProxyAuth registers those with the IDE.
   */
  private fun addProxyHttpAuthCredentials(proxy: ProxySettings, credentialsProvider: CredentialsProvider) {
    if (proxy.type != ProxyType.HTTP || proxy.credentials == null)
      return

    val proxyHost = HttpHost(proxy.host.trim(), proxy.port)
    val authScope = AuthScope(proxyHost)
    // The scope is the trimmed proxy host plus port, so " proxy.local " on 3128 matches
    // proxy.local:3128. A null user name or password becomes an empty string.
    val credentials = UsernamePasswordCredentials(proxy.credentials!!.userName ?: "", proxy.credentials!!.passwordAsString ?: "")
    credentialsProvider.setCredentials(authScope, credentials)
  }

  class SocksPlainConnectionSocketFactory : PlainConnectionSocketFactory() {
    override fun createSocket(context: HttpContext): Socket {
      return when (val socksAddress = context.getAttribute("socks.address") as? InetSocketAddress) {
        null -> super.createSocket(context)
        else -> {
          val proxy = Proxy(Proxy.Type.SOCKS, socksAddress)
          Socket(proxy)
        }
      }
    }

    override fun connectSocket(connectTimeout: Int,
                               socket: Socket?,
                               host: HttpHost,
                               remoteAddress: InetSocketAddress,
                               localAddress: InetSocketAddress?,
                               context: HttpContext): Socket {
      val socksAddress = context.getAttribute("socks.address") as? InetSocketAddress
      if (socksAddress == null)
        return super.connectSocket(connectTimeout, socket, host, remoteAddress, localAddress, context)

      // Create an unresolved address to delegate hostname resolution to a SOCKS server
      // and avoid the usage of a local DNS resolver.
      val unresolvedRemote = InetSocketAddress.createUnresolved(host.hostName, remoteAddress.port)
      // For example, a request to db.example:8080 reaches the SOCKS server as the name db.example
      // and port 8080, whatever address the resolver produced.
      return super.connectSocket(connectTimeout, socket, host, unresolvedRemote, localAddress, context)
    }
  }


  /**
   * Returns the same fixed address for every host name, so the pool never waits on or fails at a
   * local lookup. When socks.address is set, connectSocket then connects by name.
   */
  class FakeDnsResolver : DnsResolver {
    override fun resolve(host: String?): Array<InetAddress> = arrayOf(InetAddress.getByAddress(byteArrayOf(1, 1, 1, 1)))
  }
}
