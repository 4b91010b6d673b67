package com.intellij.bigdatatools.zeppelin.models.connection

/**
 * What the server's login (or, when anonymous, its ticket call) hands back; every WebSocket request carries it.
 */
data class ZeppelinCredentials(val principal: String, val ticket: String, val roles: String)
