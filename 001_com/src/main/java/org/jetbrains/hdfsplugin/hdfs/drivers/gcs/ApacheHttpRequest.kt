/*
 * Adapts a request from the shaded Google HTTP client to an Apache HttpClient request. Headers go
 * straight into the wrapped request. execute attaches any streaming body as a ContentEntity, sends
 * the request with a context built for that call, and wraps the outcome in ApacheHttpResponse. The
 * context carries the proxy settings: a SOCKS address or a preemptive Basic auth cache.
 */
package org.jetbrains.hdfsplugin.hdfs.drivers.gcs

import com.jetbrains.bigdatatools.connection.ProxySettings
import com.jetbrains.bigdatatools.connection.ProxyType
import java.net.InetSocketAddress
import org.apache.http.HttpEntityEnclosingRequest
import org.apache.http.HttpHost
import org.apache.http.RequestLine
import org.apache.http.auth.AUTH
import org.apache.http.client.HttpClient
import org.apache.http.client.methods.HttpRequestBase
import org.apache.http.client.protocol.HttpClientContext
import org.apache.http.impl.auth.BasicScheme
import org.apache.http.impl.client.BasicAuthCache
import org.apache.http.message.BasicHeader
import org.jetbrains.bigdataide.shaded.com.google.api.client.http.LowLevelHttpRequest
import org.jetbrains.bigdataide.shaded.com.google.api.client.http.LowLevelHttpResponse

class ApacheHttpRequest(
  private val httpClient: HttpClient,
  private val request: HttpRequestBase,
  private val proxy: ProxySettings?
) : LowLevelHttpRequest() {

  /**
   * This is null when there is no proxy or its host is blank, and the host name is trimmed first.
   * Only the SOCKS branch of getContext reads it.
   */
  private val proxyHost = proxy?.host?.takeIf { it.isNotBlank() }?.let { HttpHost(it.trim(), proxy.port) }

  override fun addHeader(name: String, value: String) {
    this.request.addHeader(name, value)
  }

  override fun execute(): LowLevelHttpResponse {
    // Apache request types that cannot carry an entity, such as HttpGet, are rejected when content
    // is set, rather than the body being silently dropped.
    if (getStreamingContent() != null) {
      if (this.request !is HttpEntityEnclosingRequest) {
        val requestLine: RequestLine = this.request.getRequestLine()
        throw IllegalArgumentException(
          "Apache HTTP client does not support " + requestLine.method.toString() + " requests with content.")
      } else {
        val entity = ContentEntity(this.getContentLength(), this.getStreamingContent()!!)
        entity.contentEncoding = this.getContentEncoding()
        entity.contentType = this.getContentType()
        // The Google client reports -1 when the length is unknown. Chunked transfer encoding lets
        // such a body stream without a Content-Length header.
        if (this.getContentLength() == -1L) {
          entity.isChunked = true
        }

        (this.request as HttpEntityEnclosingRequest).entity = entity
      }
    }

    val request = this.request
    val response = this.httpClient.execute(this.request, this.getContext())
    return ApacheHttpResponse(request, response)
  }

  private fun getContext(): HttpClientContext {
    val context: HttpClientContext = HttpClientContext.create()
    if (proxy == null) return context

    if (proxy.type == ProxyType.SOCKS && proxyHost != null) {
      // The SOCKS endpoint travels as a context attribute rather than as a route proxy. The
      // enclosing check makes proxyHost non-null here, so the null fallbacks never apply.
      context.setAttribute("socks.address", InetSocketAddress(proxyHost?.hostName, proxyHost?.port ?: 0))
    }
    else if (proxy.type == ProxyType.HTTP && proxy.credentials != null) {
      val proxyAuth = BasicScheme()
      // A Basic scheme is primed with a synthetic challenge and cached for the proxy host. This
      // lets Apache send proxy credentials preemptively on the first request instead of waiting
      // for a 407 response.
      proxyAuth.processChallenge(BasicHeader(AUTH.PROXY_AUTH, "BASIC realm=default"))
      val authCache = BasicAuthCache()
      authCache.put(HttpHost(proxy.host, proxy.port), proxyAuth)
      context.setAuthCache(authCache)
    }
    return context
  }
}
