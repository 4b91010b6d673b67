/*
 * Wraps a neovisionaries WebSocket behind WebSocketClient and turns the library's adapter
 * callbacks into calls on the shared listener. The socket is built once in the constructor, with
 * the connection's proxy settings and a 30-second ping. connect starts it without waiting, so
 * callers poll isConnected, which reads the library's open state. Each outgoing request is
 * serialized with Gson as one text frame.
 */
package com.intellij.bigdatatools.zeppelin.api.remote.websocket.nv

import com.google.gson.Gson
import com.intellij.bigdatatools.zeppelin.api.remote.websocket.WebSocketClient
import com.intellij.bigdatatools.zeppelin.api.remote.websocket.WebSocketListener
import com.intellij.bigdatatools.zeppelin.api.remote.websocket.WsRequestMessage
import com.intellij.bigdatatools.zeppelin.settings.ZeppelinConnectionData
import com.neovisionaries.ws.client.WebSocket
import com.neovisionaries.ws.client.WebSocketAdapter
import com.neovisionaries.ws.client.WebSocketException
import com.neovisionaries.ws.client.WebSocketFactory
import com.neovisionaries.ws.client.WebSocketFrame

/**
 * The WebSocket client for connections through an HTTP proxy.
 */
class NvWebSocketClient(private val config: ZeppelinConnectionData,
                        private val url: String,
                        private val listener: WebSocketListener) : WebSocketClient {
  private val socket: WebSocket = WebSocketFactory().apply {
    // Host and port come from any configured proxy, and credentials are set only when that proxy
    // has them.
    config.proxySettings?.let { proxy ->
      proxySettings.setHost(proxy.host).setPort(proxy.port)
      proxy.credentials?.let { proxySettings.setCredentials(it.userName, it.getPasswordAsString()) }
    }
  }.createSocket(url).apply {
    pingInterval = 30_000
    addListener(object : WebSocketAdapter() {
      override fun onConnected(websocket: WebSocket, headers: MutableMap<String, MutableList<String>>) = listener.onWebSocketOpen()
      override fun onTextMessage(websocket: WebSocket, text: String) = listener.onMessage(text)
      override fun onPongFrame(websocket: WebSocket, frame: WebSocketFrame) = listener.onWebsocketPong()
      override fun onPingFrame(websocket: WebSocket, frame: WebSocketFrame) = listener.onSendPing()
      override fun onError(websocket: WebSocket, cause: WebSocketException) = listener.onError(cause)
      // Only the server's close frame is passed on, so when the client closed first or the link
      // dropped, the code and reason may reach the listener as null.
      override fun onDisconnected(websocket: WebSocket,
                                  serverCloseFrame: WebSocketFrame?,
                                  clientCloseFrame: WebSocketFrame?,
                                  closedByServer: Boolean) =
        listener.onClose(serverCloseFrame?.closeCode, serverCloseFrame?.closeReason)
    })
  }

  override fun connect() {
    listener.onConnect()
    // Returns at once; the open is reported later through onConnected.
    socket.connectAsynchronously()
  }

  override fun close(statusCode: Int?, reason: String?) {
    // A null status becomes 1000, the normal-closure code.
    socket.disconnect(statusCode ?: 1000, reason)
  }

  override fun sendMessage(requestMessage: WsRequestMessage) {
    socket.sendText(Gson().toJson(requestMessage))
    listener.onSendMessage()
  }

  override fun isConnected(): Boolean = socket.isOpen

  override fun getUrl(): String = url

  override fun dispose() = close(1000, null)
}
