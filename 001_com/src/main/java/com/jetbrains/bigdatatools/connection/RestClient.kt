/*
 * Sends JSON, form and bodyless HTTP requests to one base URL through an Apache HttpClient,
 * optionally via an HTTP or SOCKS proxy, and returns the response body as text. Each public method
 * builds a request from url plus a path and hands it to executeAndCheckRaw. That method merges
 * headers, sets timeouts and proxy routing, builds a fresh context, executes the request, and
 * turns transport failures and non-2xx statuses into RestException subclasses. Basic-auth headers
 * computed at construction are added to every request. The instance owns the HTTP client and a
 * SOCKS proxy auth registration, and dispose releases both.
 */
package com.jetbrains.bigdatatools.connection

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.bigdatatools.common.connection.ConnectionConfig
import com.jetbrains.bigdatatools.common.connection.ConnectionConst
import com.jetbrains.bigdatatools.common.connection.ProxySettings
import com.jetbrains.bigdatatools.common.connection.ProxyType
import com.jetbrains.bigdatatools.common.util.BdtJson
import com.jetbrains.bigdatatools.common.util.ConnectionUtil
import java.io.BufferedReader
import java.io.InputStreamReader
import java.lang.invoke.MethodHandles
import java.net.InetSocketAddress
import kotlin.io.readText
import kotlin.io.use
import org.apache.http.Consts
import org.apache.http.HttpHeaders
import org.apache.http.HttpHost
import org.apache.http.HttpResponse
import org.apache.http.client.config.RequestConfig
import org.apache.http.client.entity.UrlEncodedFormEntity
import org.apache.http.client.methods.HttpDelete
import org.apache.http.client.methods.HttpGet
import org.apache.http.client.methods.HttpPost
import org.apache.http.client.methods.HttpPut
import org.apache.http.client.methods.HttpRequestBase
import org.apache.http.client.protocol.HttpClientContext
import org.apache.http.entity.ContentType
import org.apache.http.entity.StringEntity
import org.apache.http.entity.mime.MIME
import org.apache.http.impl.auth.BasicScheme
import org.apache.http.impl.client.BasicAuthCache
import org.apache.http.impl.client.CloseableHttpClient
import org.apache.http.message.BasicHeader
import org.apache.http.message.BasicNameValuePair
import org.apache.http.util.EntityUtils

class RestClient (val config: ConnectionConfig,
                  private val connectionConst: ConnectionConst = ConnectionConst.default,
) : Disposable {
  /**
   * Built from the proxy settings and closed in dispose.
   */
  private val httpClient: CloseableHttpClient = BdtHttpClients.createHttpClient(config.proxy)

  val proxy: ProxySettings? = config.proxy
  var url: String = config.url

  private val headers: MutableMap<String, String> = mutableMapOf()

  /**
   * Null when there is no proxy or its host is blank; the host is trimmed before use.
   */
  val proxyHost: HttpHost? =
    proxy?.takeIf { it.host.isNotBlank() }?.let { HttpHost(it.host.trim(), it.port) }

  init {
    // Registered under this instance's identity hash string; dispose removes it with the same key.
    BdtSocksProxyAuth.addProxyAuth(config.proxy, System.identityHashCode(this).toString())

    // Needs both the flag and non-null credentials; otherwise no auth header is stored.
    if (config.enableBasicAuth && config.basicAuthCredentials != null)
      headers += ConnectionUtil.createBasicAuth(config.basicAuthCredentials!!)
  }

  override fun dispose() {
    BdtSocksProxyAuth.removeProxyAuth(System.identityHashCode(this).toString())
    httpClient.close()
  }

  companion object {
    private val logger = Logger.getInstance(MethodHandles.lookup().lookupClass())
  }

  /**
   * A non-null customTimeout (milliseconds) replaces all three timeouts for this call.
   */
  fun performGetRequest(uri: String, headers: Map<String, String> = emptyMap(), requestDescription: String = "GET: $uri", customTimeout: Int? = null): String {
    val get = HttpGet(url + uri)
    //performs request and check status code
    return executeAndCheck(get, headers, requestDescription, customTimeout)
  }

  /**
   * Fields are URL-encoded as UTF-8; the raw response is returned alongside the body.
   */
  fun performPostForm(uri: String, data: Map<String, String>,
                      headers: Map<String, String> = emptyMap(),
                      requestDescription: String =  "POST FORM: $uri",
  ): Pair<HttpResponse, String> {
    val post = HttpPost(url + uri)
    val formData = data.map { (k, v) -> BasicNameValuePair(k, v) }
    post.entity = UrlEncodedFormEntity(formData, Consts.UTF_8)
    return executeAndCheckRaw(post, headers, requestDescription)
  }

  fun performPostData(uri: String, data: Map<String, Any?>,
                      headers: Map<String, String>,
                      requestDescription: String = "POST: $uri"): String {
    val (_, body) = performPostDataRaw(uri, data, headers, requestDescription)
    return body
  }

  fun performPutData(uri: String, data: Map<String, Any?>,
                     headers: Map<String, String> = emptyMap(),
                     requestDescription: String = "PUT: $uri"): String {
    val put = HttpPut(url + uri)
    put.entity = StringEntity(BdtJson.toJson(data), ContentType.APPLICATION_JSON)
    return executeAndCheck(put, headers, requestDescription)
  }

  fun performDeleteData(uri: String, headers: Map<String, String>, requestDescription: String = "DELETE: $uri"): String {
    val delete = HttpDelete(url + uri)
    return executeAndCheck(delete, headers, requestDescription)
  }

  /**
   * The map is serialized to JSON and sent with an application/json content type.
   */
  private fun performPostDataRaw(uri: String, data: Map<String, Any?>, headers: Map<String, String>,
                                 requestDescription: String): Pair<HttpResponse, String> {
    val post = HttpPost(url + uri)
    post.entity = StringEntity(BdtJson.toJson(data), ContentType.APPLICATION_JSON)
    return executeAndCheckRaw(post, headers, requestDescription)
  }

  private fun executeAndCheck(request: HttpRequestBase, headers: Map<String, String>, requestDescription: String, customTimeout: Int? = null): String {
    val (_, content) = executeAndCheckRaw(request, headers, requestDescription, customTimeout)
    return content
  }

  private fun executeAndCheckRaw(request: HttpRequestBase, headers: Map<String, String>, requestDescription: String,
                                 customTimeout: Int? = null): Pair<HttpResponse, String> {
    // The request blocks on network I/O, so it is kept off the UI thread; the check only runs when
    // JVM assertions are enabled.
    assert(!ApplicationManager.getApplication().isDispatchThread || ApplicationManager.getApplication().isUnitTestMode) {
      "Rest Request must be run not in dispatch thread"
    }

    // Fails before any I/O; with a blank host proxyHost is null and no route could be set.
    if (proxy != null && proxy.host.isBlank()) {
      throw IllegalStateException("Proxy host must not be empty")
    }

    // The right-hand map wins on duplicate keys, so a caller's Authorization header is replaced by
    // the stored basic-auth header.
    val fullHeaders = headers.plus(this.headers)
    for ((key, value) in fullHeaders) {
      request.addHeader(key, value)
    }

    // Example: customTimeout 5000 sets connect, pool-lease and socket timeouts all to 5000.
    val requestConfig =
      RequestConfig.custom()
        .setConnectTimeout(customTimeout ?: this.connectionConst.connectionTimeout.toInt())
        .setConnectionRequestTimeout(customTimeout ?: this.connectionConst.connectionTimeout.toInt())
        .setSocketTimeout(customTimeout ?: this.connectionConst.readTimeout.toInt())

    // HTTP proxies are routed through the request config; SOCKS proxies are instead passed as a
    // context attribute.
    if (proxy?.type == ProxyType.HTTP)
      proxyHost?.let { requestConfig.setProxy(it) }

    request.config = requestConfig.build()

    val context = getContext()

    // Any Throwable from execution is wrapped, logged at info level and rethrown, so callers only
    // see RestExecutionException.
    val response = try {
      httpClient.execute(request, context)
    }
    catch (t: Throwable) {
      // Do not expose exceptions from the HttpClient outside
      val e = RestExecutionException(requestDescription, t)
      logger.info(e)
      throw e
    }

    try {
      // Any status outside 200..299, including redirects left unhandled, raises
      // RestResponseException without reading the body.
      if (response.statusLine.statusCode !in 200..299) {
        val e = RestResponseException(response, requestDescription)
        logger.info(e)
        throw e
      }

      logger.trace("Rest request $requestDescription to $url performed.")
      // A missing entity yields an empty string; otherwise the body is always decoded as UTF-8,
      // whatever charset the response declares.
      return if (response.entity == null) response to ""
      else BufferedReader(InputStreamReader(response.entity.content, MIME.UTF8_CHARSET), 8192).use { response to it.readText() }
    }
    finally {
      // Consuming the entity on every path, including error statuses and read failures, lets the
      // connection be released back to the client.
      EntityUtils.consumeQuietly(response.entity)
    }
  }

  /**
   * A new context per call, so auth cache and SOCKS address never carry over between requests.
   */
  private fun getContext(): HttpClientContext {
    val context = HttpClientContext.create()
    addSocksProxyAddressToContext(context)
    addPreemptiveHttpProxyAuthToContext(context, this.proxy)
    return context
  }

  private fun addSocksProxyAddressToContext(context: HttpClientContext) {
    if (proxy?.type != ProxyType.SOCKS) return

    // The address is stored under the "socks.address" context attribute.
    val socksAddress = InetSocketAddress(proxyHost?.hostName, proxyHost?.port ?: 0)
    context.setAttribute("socks.address", socksAddress)
  }

  /**
   * Caching a Basic scheme for the proxy host lets the client send proxy credentials on the first
   * request rather than waiting for a 407 challenge.
   */
  private fun addPreemptiveHttpProxyAuthToContext(context: HttpClientContext, proxy: ProxySettings?) {
    if (proxy == null || proxy.type != ProxyType.HTTP || proxy.credentials == null) return

    val proxyHost = HttpHost(proxy.host.trim(), proxy.port)
    val proxyAuth = BasicScheme()
    // The synthetic challenge puts the scheme into a processed Basic state so it can be cached.
    proxyAuth.processChallenge(BasicHeader(HttpHeaders.PROXY_AUTHENTICATE, "BASIC realm=default"))

    val authCache = BasicAuthCache()
    authCache.put(proxyHost, proxyAuth)
    context.authCache = authCache
  }
}
