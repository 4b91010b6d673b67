/*
 * Runs a WebSocket through OkHttp and reports its lifecycle to the shared listener. Each connect
 * requests a new socket and keeps it in a volatile field. The volatile connected flag turns true
 * only when OkHttp calls onOpen and false on close or failure, so isConnected tells whether the
 * handshake finished. Only a SOCKS proxy from the settings is applied to the client.
 */
package com.intellij.bigdatatools.zeppelin.api.remote.websocket.okhttp

import com.google.gson.Gson
import com.intellij.bigdatatools.zeppelin.api.remote.websocket.WebSocketClient
import com.intellij.bigdatatools.zeppelin.api.remote.websocket.WebSocketListener
import com.intellij.bigdatatools.zeppelin.api.remote.websocket.WsRequestMessage
import com.intellij.bigdatatools.zeppelin.settings.ZeppelinConnectionData
import com.jetbrains.bigdatatools.common.connection.ProxyType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import java.net.InetSocketAddress
import java.net.Proxy
import java.util.concurrent.TimeUnit

/**
 * The WebSocket client for direct and SOCKS proxy connections.
 */
class OkHttpWebSocketClient(private val config: ZeppelinConnectionData,
                            private val url: String,
                            private val listener: WebSocketListener) : WebSocketClient {
  @Volatile
  private var webSocket: WebSocket? = null

  @Volatile
  private var connected = false

  private val client: OkHttpClient = OkHttpClient.Builder().pingInterval(30, TimeUnit.SECONDS).apply {
    config.proxySettings?.takeIf { it.type == ProxyType.SOCKS }?.let {
      proxy(Proxy(Proxy.Type.SOCKS, InetSocketAddress(it.host, it.port)))
    }
  }.build()

  override fun connect() {
    listener.onConnect()
    webSocket = client.newWebSocket(Request.Builder().url(url).build(), object : okhttp3.WebSocketListener() {
      override fun onOpen(webSocket: WebSocket, response: Response) {
        // Set here and not in connect, because newWebSocket returns before the handshake.
        connected = true
        listener.onWebSocketOpen()
      }

      override fun onMessage(webSocket: WebSocket, text: String) = listener.onMessage(text)

      override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        // Replying with the server's code finishes the closing handshake, after which OkHttp calls
        // onClosed.
        webSocket.close(code, null)
      }

      override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        connected = false
        listener.onClose(code, reason)
      }

      override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        connected = false
        // In ZeppelinNoteApi both calls reach the same close callback, so its owner hears of one
        // failure twice; ZeppelinNoteCachedConnection drops the second because the first already
        // cleared its socket.
        listener.onError(t)
        listener.onClose(response?.code, t.message)
      }
    })
  }

  override fun close(statusCode: Int?, reason: String?) {
    webSocket?.close(statusCode ?: 1000, reason)
    connected = false
  }

  override fun sendMessage(requestMessage: WsRequestMessage) {
    val socket = webSocket ?: error("Not connected to $url")
    // send returns false when OkHttp will not queue the text, such as after close; that case and a
    // missing socket both end in an IllegalStateException.
    if (!socket.send(Gson().toJson(requestMessage))) error("Not connected to $url")
    listener.onSendMessage()
  }

  override fun isConnected(): Boolean = connected

  override fun getUrl(): String = url

  override fun dispose() {
    close(1000, null)
    // Stops the dispatcher's threads so the client leaves none running.
    client.dispatcher.executorService.shutdown()
  }
}
