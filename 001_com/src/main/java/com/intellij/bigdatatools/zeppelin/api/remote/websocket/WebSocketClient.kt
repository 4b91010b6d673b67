/*
 * Defines a websocket connection that sends WsRequestMessage objects and reports events to a
 * WebSocketListener, with a factory choosing the implementation from the proxy settings; callers
 * depend only on this interface.
 */
package com.intellij.bigdatatools.zeppelin.api.remote.websocket

import com.intellij.bigdatatools.zeppelin.api.remote.websocket.nv.NvWebSocketClient
import com.intellij.bigdatatools.zeppelin.api.remote.websocket.okhttp.OkHttpWebSocketClient
import com.intellij.bigdatatools.zeppelin.settings.ZeppelinConnectionData
import com.intellij.openapi.Disposable
import com.jetbrains.bigdatatools.common.connection.ProxyType

interface WebSocketClient : Disposable {

  fun connect()

  fun close(statusCode: Int?, reason: String?)

  fun sendMessage(requestMessage: WsRequestMessage)

  fun isConnected(): Boolean

  fun getUrl(): String

  companion object {
    fun createWebSocketClient(
      config: ZeppelinConnectionData,
      url: String,
      webSocketListener: WebSocketListener
    ): WebSocketClient {
      // An HTTP proxy type selects the NV client; null proxySettings or any other type falls to
      // OkHttp, and both receive the same config, url and listener.
      return if (config.proxySettings?.type == ProxyType.HTTP) {
        NvWebSocketClient(config, url, webSocketListener)
      }
      else {
        OkHttpWebSocketClient(config, url, webSocketListener)
      }
    }
  }
}
