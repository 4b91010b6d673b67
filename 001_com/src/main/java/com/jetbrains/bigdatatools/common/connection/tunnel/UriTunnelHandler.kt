package com.jetbrains.bigdatatools.common.connection.tunnel

import com.intellij.openapi.Disposable
import java.io.Closeable

/**
 * An open tunnel: tunnelledUri is the address to use instead of the original one. Disposing closes the tunnel.
 */
class UriTunnelHandler(val tunnelledUri: String, private val tunnel: Closeable) : Disposable {
  override fun dispose() {
    tunnel.close()
  }
}
