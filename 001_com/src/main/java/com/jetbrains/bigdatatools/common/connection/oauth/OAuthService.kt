/*
 * Keeps an application-wide list of pending OAuth tasks that local redirect handlers can search.
 * Every read of tasks first removes entries whose expireTime has passed. The copy-on-write list
 * lets callers iterate while other threads add or remove tasks.
 */
package com.jetbrains.bigdatatools.common.connection.oauth

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import io.netty.channel.ChannelHandlerContext
import io.netty.handler.codec.http.FullHttpRequest
import io.netty.handler.codec.http.HttpResponse
import io.netty.handler.codec.http.QueryStringDecoder
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList

@Service(Service.Level.APP)
class OAuthService {
  private val tasksInternal = CopyOnWriteArrayList<OAuthTask>()

  val tasks: List<OAuthTask>
    get() {
      dropExpired()
      return tasksInternal
    }

  fun addTask(task: OAuthTask) {
    tasksInternal.add(task)
  }

  fun removeTask(task: OAuthTask) = tasksInternal.remove(task)

  private fun dropExpired() {
    val currentTime = Date(System.currentTimeMillis())
    tasksInternal.removeIf { it.expireTime < currentTime }
  }

  /**
   * matches() decides whether an incoming local request belongs to the task, and process() builds
   * the reply for a matched request.
   */
  interface OAuthTask : Disposable {
    val startTime: Date
    val expireTime: Date

    val isActive: Boolean

    fun matches(request: FullHttpRequest): Boolean

    fun process(urlDecoder: QueryStringDecoder, request: FullHttpRequest, context: ChannelHandlerContext): HttpResponse
  }

  companion object {
    val instance: OAuthService?
      get() = ApplicationManager.getApplication().getService(OAuthService::class.java)

    /**
     * When the service cannot be obtained, this returns an empty list instead of null.
     */
    val tasks: List<OAuthTask> get() = instance?.tasks ?: emptyList()
  }
}
