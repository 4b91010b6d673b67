/*
 * Tunnel switch of a connection and id of its SSH configuration.
 */
package com.jetbrains.bigdatatools.common.connection.tunnel.model

data class ConnectionSshTunnelData(var isEnabled: Boolean = false, var configId: String? = null)
