/*
 * Incoming websocket message: a typed WsMessages operation plus an untyped payload.
 */
package com.intellij.bigdatatools.zeppelin.api.remote.websocket

import com.intellij.bigdatatools.zeppelin.models.connection.WsMessages

data class WsResponseMessage(val op: WsMessages, val data: Any)
