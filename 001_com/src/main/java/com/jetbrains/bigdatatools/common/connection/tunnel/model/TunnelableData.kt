/*
 * Gives connection settings a tunnel view over the stored legacy form, and moves legacy tunnel
 * targets into the connection address.
 */
package com.jetbrains.bigdatatools.common.connection.tunnel.model

import com.jetbrains.bigdatatools.common.settings.DoNotSerialize
import com.jetbrains.bigdatatools.common.util.BdtUrlUtils
import java.net.URI
import kotlin.reflect.KMutableProperty0

interface TunnelableData {
  var tunnel: ConnectionSshTunnelDataLegacy

  /**
   * Built from tunnel on each read and not stored itself; setting it keeps tunnel's remoteHost and
   * remotePort as they are.
   */
  @DoNotSerialize
  var tunnelData: ConnectionSshTunnelData
    get() = ConnectionSshTunnelData(tunnel.isEnabled, tunnel.configId)
    set(value) {
      tunnel = tunnel.copy(isEnabled = value.isEnabled, configId = value.configId)
    }
}

/**
 * Moves a tunnel target kept by older settings into the address: the address then names the host behind the tunnel.
 */
fun migrateTunnel(data: TunnelableData, address: KMutableProperty0<String>) {
  val tunnel = data.tunnel
  if (tunnel.remoteHost.isEmpty()) return
  if (tunnel.isEnabled) {
    val uri = BdtUrlUtils.getUri(address.get())
    address.set(URI(uri.scheme, uri.userInfo, tunnel.remoteHost, tunnel.remotePort, uri.path, uri.query, uri.fragment).toString().removeSuffix("/"))
  }
  data.tunnel = tunnel.copy(remoteHost = "", remotePort = -1)
}
