/*
 * Routes requests on the IDE's built-in HTTP server whose URI starts with /oauth2 to tasks
 * registered in OAuthService. isSupported accepts a request only when the base check passes, the
 * browser-addon OAuth registry flag is on and the prefix matches. process then picks a matching
 * task and maps the outcome to a status: 410 for an inactive task, the task's own response
 * otherwise, 500 if the task throws, and 400 when no task matches. Each request that reaches
 * process is answered and reported as handled.
 */
package com.jetbrains.bigdatatools.common.connection.oauth

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.bigdatatools.common.util.BdIdeRegistryUtil
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import io.netty.channel.ChannelHandlerContext
import io.netty.handler.codec.http.FullHttpRequest
import io.netty.handler.codec.http.HttpRequest
import io.netty.handler.codec.http.HttpResponse
import io.netty.handler.codec.http.HttpResponseStatus
import io.netty.handler.codec.http.QueryStringDecoder
import org.jetbrains.ide.HttpRequestHandler
import org.jetbrains.io.Responses
import java.util.concurrent.TimeUnit

/**
 * Handles requests under /oauth2 and passes each one to the last matching task from [OAuthService]
 */
class OAuthProxy : HttpRequestHandler() {
  companion object {
    const val COMMON_PREFIX = "/oauth2"
    /**
     * Ten minutes, that is 600000 ms.
     */
    val EXPIRE_TIME_MILLIS = TimeUnit.MINUTES.toMillis(10)
    
    private val logger = Logger.getInstance(OAuthProxy::class.java)
  }

  /**
   * Every request passes the origin check, whatever its Origin header says.
   */
  override fun isOriginAllowed(request: HttpRequest): OriginCheckResult = OriginCheckResult.ALLOW

  override fun isSupported(request: FullHttpRequest): Boolean {
    // Both the base handler's check and the registry flag must pass before the path is examined;
    // otherwise the request is left to other handlers.
    if (super.isSupported(request) && BdIdeRegistryUtil.isBrowserAddonOauthEnabled()) {
      val uri = request.uri()
      if (uri.startsWith(COMMON_PREFIX)) {
        return true
      }
    }
    return false
  }

  override fun process(urlDecoder: QueryStringDecoder, request: FullHttpRequest, context: ChannelHandlerContext): Boolean {
    // lastOrNull takes the last matching task in the iteration order of OAuthService.tasks, so
    // when two tasks match the same URI the later one wins.
    val task = OAuthService.tasks.lastOrNull { it.matches(request) }
    // A null task makes the whole run block null, which falls through to the BAD_REQUEST response
    // after the elvis operator.
    val ourResponse = task?.run {
      when {
        !isActive -> Responses.response(HttpResponseStatus.GONE, request, MessagesBundle.message("oauth.server.task.expired"))
        else -> {
          try {
            process(urlDecoder, request, context)
          }
          catch (e: Exception) {
            logger.error(e)
            Responses.response(HttpResponseStatus.INTERNAL_SERVER_ERROR, request, null)
          }
        }
      }
    } ?: Responses.response(HttpResponseStatus.BAD_REQUEST, request, MessagesBundle.message("oauth.server.task.not.found"))

    // Error responses are sent here too, and returning true marks the request as handled in every
    // case.
    Responses.send(ourResponse, context.channel(), request)
    return true
  }
}
