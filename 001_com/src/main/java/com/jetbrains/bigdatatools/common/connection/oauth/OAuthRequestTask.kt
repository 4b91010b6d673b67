/*
 * Serves a localhost HTML page saying a browser extension is needed. The page offers a fallback
 * link straight to the provider's authorization URI. When the page is served, the task also puts
 * its paired OAuthResponseTask into OAuthService. Its lifetime follows the response task. It
 * registers itself as a Disposer child of responseTask and reports active only while that task
 * does. On disposal it swaps both itself and the response task in OAuthService for copies made by
 * copyNonActive. Matching requests therefore still find a registered task after disposal.
 */
package com.jetbrains.bigdatatools.common.connection.oauth

import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.text.StringUtil
import io.netty.buffer.ByteBufAllocator
import io.netty.buffer.ByteBufUtil
import io.netty.channel.ChannelHandlerContext
import io.netty.handler.codec.http.DefaultFullHttpResponse
import io.netty.handler.codec.http.FullHttpRequest
import io.netty.handler.codec.http.HttpHeaderNames
import io.netty.handler.codec.http.HttpResponse
import io.netty.handler.codec.http.HttpResponseStatus
import io.netty.handler.codec.http.HttpVersion
import io.netty.handler.codec.http.QueryStringDecoder
import java.nio.CharBuffer
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.text.Charsets

/**
 * An OAuth task that serves the initial page asking for the browser extension
 * and registers the related [OAuthResponseTask]
 */
class OAuthRequestTask(private val responseTask: OAuthResponseTask) : OAuthService.OAuthTask {
  override val startTime = Date(System.currentTimeMillis())
  /**
   * Expires one minute after startTime.
   */
  override val expireTime = Date(startTime.time + TimeUnit.MINUTES.toMillis(1))

  init {
    // Once registered, disposing responseTask also disposes this task, which runs dispose below.
    @Suppress("LeakingThis")
    Disposer.register(responseTask, this)
  }

  companion object {
    /**
     * Evaluates to /oauth2/request.
     */
    private val PREFIX get() = "${OAuthProxy.COMMON_PREFIX}/request"
  }

  override val isActive get() = responseTask.isActive

  /**
   * matches compares the request URI with exactly this string, so the browser must request the
   * path in the same textual form as built here.
   */
  private val browseUrlPath get() = "$PREFIX?redirect=${responseTask.redirectUri}&url=${responseTask.authUri}"
  val browseUrl get() = "http://localhost:${responseTask.localhostPort}$browseUrlPath"

  override fun matches(request: FullHttpRequest): Boolean {
    return request.uri() == browseUrlPath
  }

  override fun process(urlDecoder: QueryStringDecoder, request: FullHttpRequest, context: ChannelHandlerContext): HttpResponse {
    // Values are inserted into HTML, so they are escaped
    val authUri = StringUtil.escapeXmlEntities(responseTask.authUri.toString())
    val redirectUri = StringUtil.escapeXmlEntities(responseTask.redirectUri.toString())
    val authProviderHost = StringUtil.escapeXmlEntities(responseTask.authProviderHost.toString())

    val contentString = """
      <!doctype html>
      <title>Extension required</title>
      <h1 style="text-align: center">Extension required</h1>
      <p>For authenticating your IDE on <a href='$redirectUri'>$redirectUri</a>
      with OAuth2 provider <a href='$authProviderHost'>$authProviderHost</a> you need to install a browser extension or open this page
      in the browser where extension is already installed.</p>
      <p>Otherwise, you can just <a href='$authUri'>continue</a> to authenticate in browser without returning back to IDE.</p>
      """.trimIndent()

    // Encodes the page as UTF-8 bytes into a Netty buffer that becomes the response body.
    val content = ByteBufUtil.encodeString(ByteBufAllocator.DEFAULT, CharBuffer.wrap(contentString), Charsets.UTF_8)
    val response = DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK, content).apply {
      headers().set(HttpHeaderNames.CONTENT_TYPE, "text/html")
    }

    val oauthService = OAuthService.instance

    // The response task is added only once. Serving the page again leaves the list unchanged, and
    // nothing is added when there is no OAuthService instance.
    if (oauthService != null) {
      if (!oauthService.tasks.contains(responseTask)) {
        OAuthService.instance?.addTask(responseTask)
      }
    }

    return response
  }

  override fun dispose() {
    val oauthService = OAuthService.instance ?: return

    // One copy is made before removal, so both replacements come from the same copy.
    val responseCopy = responseTask.copyNonActive()

    // A replacement is added only if the original was still registered, so a task that was already
    // removed is not brought back.
    if (oauthService.removeTask(this)) {
      oauthService.addTask(responseCopy.requestTask)
    }

    if (oauthService.removeTask(responseTask)) {
      oauthService.addTask(responseCopy)
    }
  }
}
