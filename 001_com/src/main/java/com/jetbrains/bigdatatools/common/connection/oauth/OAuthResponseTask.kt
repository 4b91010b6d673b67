/*
 * Tracks one pending OAuth login and handles the browser's redirect back to the local server.
 * matches() accepts only requests under the response prefix whose embedded redirect URL starts
 * with the expected redirect and carries the same state value as authUri. process() then requests
 * that redirect URL with an HTTP client that shares cookieStore, so the provider's cookies land
 * there. It then disposes the task and passes it to the callback. An OAuthRequestTask is built
 * from this task at construction and is disposed with it.
 */
package com.jetbrains.bigdatatools.common.connection.oauth

import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.common.connection.BdtHttpClientWrapper
import com.jetbrains.bigdatatools.common.connection.ProxySettings
import com.jetbrains.bigdatatools.common.util.BdtUrlUtils
import io.netty.channel.ChannelHandlerContext
import io.netty.handler.codec.http.FullHttpRequest
import io.netty.handler.codec.http.HttpResponse
import io.netty.handler.codec.http.HttpResponseStatus
import io.netty.handler.codec.http.QueryStringDecoder
import org.apache.http.client.CookieStore
import org.apache.http.client.methods.HttpGet
import org.apache.http.impl.client.BasicCookieStore
import org.jetbrains.io.Responses
import java.net.URI
import java.util.Date

class OAuthResponseTask(val authUri: URI,
                        val connectionGroupId: String,
                        val localhostPort: Int,
                        val cookieStore: CookieStore,
                        val proxy: ProxySettings?,
                        override val isActive: Boolean = true,
                        val callback: (OAuthResponseTask) -> Unit) : OAuthService.OAuthTask {

  override val startTime = Date(System.currentTimeMillis())
  /**
   * The expiry is fixed at construction, so OAuthService drops the task once the current time
   * passes startTime plus OAuthProxy.EXPIRE_TIME_MILLIS.
   */
  override val expireTime = Date(startTime.time + OAuthProxy.EXPIRE_TIME_MILLIS)

  val authProviderHost = "${authUri.scheme}://${authUri.authority}"

  private val state = OAuthRequestUtil.findState(authUri)
  val redirectUri = OAuthRequestUtil.findOauthRedirect(authUri)

  val requestTask = OAuthRequestTask(this)

  /**
   * A matching URI looks like "/oauth2/response?url=<redirect>". When redirectUri is null, any
   * redirect passes the prefix check, but the state must still equal the one from authUri.
   */
  override fun matches(request: FullHttpRequest): Boolean {
    if (!request.uri().startsWith(URL_PREFIX)) return false
    val redirectUriString = request.uri().removePrefix(URL_PREFIX)
    if (redirectUri != null && !redirectUriString.startsWith(redirectUri)) return false
    // This local shadows the redirectUri field, and an unparsable redirect string rejects the
    // request.
    val redirectUri = BdtUrlUtils.parseUriOrNull(redirectUriString) ?: return false
    val state = OAuthRequestUtil.findState(redirectUri)
    if (state != this.state) return false

    return true
  }
  override fun dispose() {
    requestTask.dispose()
  }

  /**
   * The copy gets a fresh empty cookie store, is inactive and has a no-op callback; it also builds
   * its own OAuthRequestTask.
   */
  fun copyNonActive() = OAuthResponseTask(authUri, connectionGroupId, localhostPort,
                                          BasicCookieStore(), proxy, false, {})

  override fun process(urlDecoder: QueryStringDecoder, request: FullHttpRequest, context: ChannelHandlerContext): HttpResponse {
    // The redirect is taken as raw text after "url=", not through urlDecoder.
    val genuineRedirectQuery = URI(request.uri().removePrefix(URL_PREFIX))

    // Follow the provider redirect so that the resulting cookies end up in this task's cookie store
    val redirectRequest = HttpGet(genuineRedirectQuery)
    redirectRequest.addHeader("Referer", authProviderHost)
    BdtHttpClientWrapper(proxy, cookieStore, connectionGroupId).use { client ->
      val response = client.executeAndCheckRaw(redirectRequest, emptyMap(), "OAuth cookie request").first

      response.use {
        val message = buildString {
          append("Service ${redirectRequest.uri.host}${redirectRequest.uri.path} " +
                 "returned ${response.statusLine}.\n")
        }
        // The task is disposed before the callback runs, so the callback receives an already
        // disposed task.
        Disposer.dispose(this)
        callback(this)
        return Responses.response(HttpResponseStatus.OK, request, message)
      }
    }
  }

  companion object {
    private const val PREFIX = "/oauth2/response"
    private const val URL_PREFIX = "$PREFIX?url="
  }

}
