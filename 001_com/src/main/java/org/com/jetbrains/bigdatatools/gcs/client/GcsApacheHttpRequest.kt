/*
 * Runs Google HTTP client requests through a wrapped Apache HttpClient request. Headers are copied
 * onto the wrapped request as they are added. execute turns any streaming content into an entity,
 * builds a fresh context from the proxy settings, and wraps the Apache response in
 * GcsApacheHttpResponse. For an HTTP proxy, the route proxy is set in the request config. For a
 * SOCKS proxy, the address is stored as the "socks.address" context attribute. HTTP proxy
 * credentials trigger preemptive Basic authentication for the proxy host.
 */
package org.com.jetbrains.bigdatatools.gcs.client

import com.google.api.client.http.LowLevelHttpRequest
import com.google.api.client.http.LowLevelHttpResponse
import com.jetbrains.bigdatatools.common.connection.ProxySettings
import com.jetbrains.bigdatatools.common.connection.ProxyType
import java.net.InetSocketAddress
import org.apache.http.HttpEntityEnclosingRequest
import org.apache.http.HttpHost
import org.apache.http.auth.AUTH
import org.apache.http.client.HttpClient
import org.apache.http.client.config.RequestConfig
import org.apache.http.client.methods.HttpRequestBase
import org.apache.http.client.protocol.HttpClientContext
import org.apache.http.impl.auth.BasicScheme
import org.apache.http.impl.client.BasicAuthCache
import org.apache.http.message.BasicHeader

/**
 * HTTP request implementation that uses Apache HTTP Client.
 */
internal class GcsApacheHttpRequest(private val httpClient: HttpClient,
                                    private val request: HttpRequestBase,
                                    private val proxy: ProxySettings?) : LowLevelHttpRequest() {

  /**
   * The host is trimmed; a null or blank host gives no proxy host, so getContext sets no route or
   * SOCKS address.
   */
  private val proxyHost = if(proxy?.host?.isNotBlank() == true) HttpHost(proxy.host.trim(), proxy.port) else null
  //region LowLevelHttpRequest - public overriding methods

  override fun addHeader(name: String, value: String) {
    request.addHeader(name, value)
  }

  override fun execute(): LowLevelHttpResponse {
    // The base-class property is copied to a local so that the null check holds as a smart cast.
    val streamingContent = streamingContent
    if (streamingContent != null) {
      // Only entity-enclosing methods such as POST or PUT can carry a body, so a GET with content
      // fails here.
      if (request !is HttpEntityEnclosingRequest) {
        throw IllegalArgumentException("Apache HTTP client does not support ${request.requestLine.method} requests with content.")
      }
      // Wrap the low-level content into an HttpEntity.
      val entity = GcsContentEntity(contentLength, streamingContent)
      entity.setContentEncoding(contentEncoding)
      entity.setContentType(contentType)
      // A length of -1 means unknown, so chunked transfer encoding is used instead of a
      // Content-Length header.
      if (contentLength == -1L) {
        entity.setChunked(true)
      }
      request.setEntity(entity)
    }
    return GcsApacheHttpResponse(request, httpClient.execute(request, getContext()))
  }

  private fun getContext(): HttpClientContext {
    val context = HttpClientContext.create()

    // Without proxy settings, the default context is returned unchanged.
    proxy ?: return context

    val proxyHost = proxyHost
    if (proxy.type == ProxyType.HTTP && proxyHost != null) {
      val builder = RequestConfig.copy(context.requestConfig).setProxy(proxyHost)
      context.requestConfig = builder.build()
    }
    if (proxy.type == ProxyType.SOCKS && proxyHost != null) {
      context.setAttribute("socks.address", InetSocketAddress(proxyHost?.hostName, proxyHost?.port ?: 0))
    }
    else if (proxy.type == ProxyType.HTTP && proxy.credentials != null) {
      val proxyAuth = BasicScheme()
      proxyAuth.processChallenge(BasicHeader(AUTH.PROXY_AUTH, "BASIC realm=default"))
      val authCache = BasicAuthCache()
      authCache.put(HttpHost(proxy.host.trim(), proxy.port), proxyAuth)
      context.authCache = authCache
    }
    return context
  }
}
