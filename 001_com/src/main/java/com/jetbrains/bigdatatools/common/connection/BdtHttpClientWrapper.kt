/*
 * Wraps an Apache HTTP client built from proxy, timeout, cookie and redirect-exclusion settings,
 * and runs requests through executeAndCheckRaw. Each call adds the caller's headers, builds a
 * per-request config and creates a fresh context carrying the SOCKS address or preemptive HTTP
 * proxy auth. Transport failures, excluded redirects and non-2xx codes become typed exceptions,
 * and the HTTP responses among them are logged. SOCKS auth is registered at construction and
 * removed on close or dispose, which also closes the client.
 */
package com.jetbrains.bigdatatools.common.connection

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.jetbrains.bigdatatools.common.connection.exception.impl.RestExecutionException
import com.jetbrains.bigdatatools.common.connection.exception.impl.RestResponseException
import com.jetbrains.bigdatatools.common.connection.exception.impl.RestResponseExceptionData
import com.jetbrains.bigdatatools.common.connection.exception.impl.RestSocksProxyAuthenticationRequiredException
import com.jetbrains.bigdatatools.common.connection.oauth.OauthRedirectExclude
import com.jetbrains.bigdatatools.common.settings.statistics.ConnectionUsagesCollector
import java.io.Closeable
import java.net.InetSocketAddress
import java.net.SocketException
import org.apache.http.HttpHost
import org.apache.http.HttpResponse
import org.apache.http.client.CookieStore
import org.apache.http.client.config.RequestConfig
import org.apache.http.client.methods.CloseableHttpResponse
import org.apache.http.client.methods.HttpRequestBase
import org.apache.http.client.protocol.HttpClientContext
import org.apache.http.entity.mime.MIME
import org.apache.http.impl.auth.BasicScheme
import org.apache.http.impl.client.BasicAuthCache
import org.apache.http.message.BasicHeader
import org.apache.http.util.EntityUtils

class BdtHttpClientWrapper(private val proxy: ProxySettings?,
                           cookieStore: CookieStore,
                           private val connectionGroupId: String,
                           private val connectionConst: ConnectionConst = ConnectionConst.default,
                           private val redirectExcludes: List<RedirectExclude> = listOf())
  : Disposable, Closeable {
  private val httpClient = BdtHttpClients.createHttpClient(proxy, connectionConst, cookieStore, redirectExcludes)

  init {
    // The identity hash is the key, and close() removes the same key, so the registration lasts
    // only while this instance is open.
    BdtSocksProxyAuth.addProxyAuth(proxy, System.identityHashCode(this).toString())
  }

  override fun dispose() {
    close()
  }

  override fun close() {
    BdtSocksProxyAuth.removeProxyAuth(System.identityHashCode(this).toString())
    httpClient.close()
  }

  /**
   * Returns null for a missing proxy or a blank host. The host is trimmed and the port is used as
   * given.
   */
  fun getProxyHost(proxy: ProxySettings?) =
    if (proxy != null && proxy.host.isNotBlank()) {
      HttpHost(proxy.host.trim(), proxy.port)
    }
    else null

  fun executeAndCheckRaw(request: HttpRequestBase,
                         fullHeaders: Map<String, String>,
                         requestDescription: String,
                         customTimeout: Int? = null): Pair<CloseableHttpResponse, String> {
    // Blocking network call, so it is rejected on the UI dispatch thread.
    ApplicationManager.getApplication().assertIsNonDispatchThread()
    // A proxy with a blank host fails fast with IllegalStateException.
    check(proxy == null || proxy.host.isNotBlank()) { "Proxy host must not be empty" }
    for ((key, value) in fullHeaders) {
      request.addHeader(key, value)
    }
    // Starts from a copy of the defaults. For example, customTimeout 5000 sets the connect,
    // connection-request and socket timeouts all to 5000 ms.
    val requestConfig = RequestConfig.copy(BdtHttpClients.defaultRequestConfig(connectionConst))
    if (customTimeout != null) {
      requestConfig.setConnectTimeout(customTimeout)
      requestConfig.setConnectionRequestTimeout(customTimeout)
      requestConfig.setSocketTimeout(customTimeout)
    }
    // Only HTTP proxies go into the request config. A SOCKS proxy reaches the client through the
    // context instead.
    val proxyHost = if (proxy?.type == ProxyType.HTTP) getProxyHost(proxy)
    else null
    if (proxyHost != null) requestConfig.setProxy(proxyHost)
    request.setConfig(requestConfig.build())
    val context = getContext(proxy)
    val response = try {
      httpClient.execute(request, context)
    }
    catch (t: Throwable) {
      // Only these two exact SOCKS messages map to the proxy-auth exception. Every other failure
      // is wrapped with the request description.
      if ((t is SocketException) && (t.message in listOf("SOCKS : authentication failed", "SOCKS: Connection not allowed by ruleset"))) {
        throw RestSocksProxyAuthenticationRequiredException(t)
      }
      throw RestExecutionException(requestDescription, t)
    }
    try {
      val statusCode = response.statusLine.statusCode
      val contentString = getContentString(response)
      val redirects = context.redirectLocations?.toList() ?: listOf()

      // Example: a 302 whose target matches an exclude is logged with its parsed OAuth URI and
      // thrown as that exclude's exception. A 302 with no match falls through to the non-2xx check
      // below.
      if ((statusCode in 300..399)) {
        val redirectUri = BdtRedirectStrategy.getRedirectUri(response)
        if (redirectUri != null) {
          val redirectException = redirectExcludes.firstOrNull { it.shouldExclude(redirectUri) }
          if (redirectException != null) {
            val parsedOauthRedirect = OauthRedirectExclude.getRedirectOAuthUri(redirectUri)
            ConnectionUsagesCollector.logRestClientErrorResponse(connectionGroupId, request.uri, statusCode, redirects, parsedOauthRedirect)
            throw redirectException.createException(redirectUri, RestResponseExceptionData(response, requestDescription, contentString))
          }
        }
      }
      // Any code outside 200..299, including an unmatched 3xx, is logged without an OAuth URI and
      // thrown with the already-read body.
      if (statusCode !in 200..299) {
        ConnectionUsagesCollector.logRestClientErrorResponse(connectionGroupId, request.uri, statusCode, redirects, null)
        throw RestResponseException(RestResponseExceptionData(response, requestDescription, contentString))
      }
      return Pair(response, contentString)
    }
    finally {
      // Runs after success and after every thrown response exception, draining the entity once its
      // text has been read.
      EntityUtils.consumeQuietly(response.entity)
    }
  }

  private fun getContentString(response: HttpResponse): String {
    // A response without an entity yields an empty string. Otherwise the body is decoded as UTF-8
    // whatever charset it declares.
    val entity = response.entity ?: return ""
    return entity.content.bufferedReader(MIME.UTF8_CHARSET).use {
      it.readText()
    }
  }

  private fun getContext(proxy: ProxySettings?): HttpClientContext {
    val context = HttpClientContext.create()
    addSocksProxyAddressToContext(context, proxy)
    addPreemptiveHttpProxyAuthToContext(context, proxy)
    return context
  }

  private fun addSocksProxyAddressToContext(context: HttpClientContext, proxy: ProxySettings?) {
    if (proxy?.type != ProxyType.SOCKS) return
    // Stored under socks.address for the connection layer; the port falls back to 0 when
    // getProxyHost returns null.
    val socksAddress = InetSocketAddress(getProxyHost(proxy)?.hostName, getProxyHost(proxy)?.port ?: 0)
    context.setAttribute("socks.address", socksAddress)
  }

  private fun addPreemptiveHttpProxyAuthToContext(context: HttpClientContext, proxy: ProxySettings?) {
    // Only HTTP proxies with credentials get an auth cache.
    if (proxy == null || proxy.type != ProxyType.HTTP || proxy.credentials == null) return
    val proxyHost = HttpHost(proxy.host.trim(), proxy.port)
    val proxyAuth = BasicScheme()
    // Feeding a Basic challenge readies the scheme, so the cached entry lets the client send proxy
    // credentials on the first request without waiting for a 407.
    proxyAuth.processChallenge(BasicHeader("Proxy-Authenticate", "BASIC realm=default"))
    val authCache = BasicAuthCache().also {
      it.put(proxyHost, proxyAuth)
    }
    context.authCache = authCache
  }

}
