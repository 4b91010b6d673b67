/*
 * Callbacks a websocket client invokes for opening, messages, pings, sends, closing and errors.
 */
package com.intellij.bigdatatools.zeppelin.api.remote.websocket

interface WebSocketListener {
  fun onWebSocketOpen()
  fun onWebsocketPong()
  fun onMessage(msg: String)
  fun onClose(statusCode: Int?, reason: String?)
  fun onError(throwable: Throwable)
  fun onConnect()

  fun onSendMessage()
  fun onSendPing()
}
