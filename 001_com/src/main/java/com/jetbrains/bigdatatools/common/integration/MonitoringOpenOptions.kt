/*
 * Bundles a connection-id callback, a per-project flag and optional SSH tunnel data for opening
 * monitoring.
 */
package com.jetbrains.bigdatatools.common.integration

import com.jetbrains.bigdatatools.common.connection.tunnel.model.ConnectionSshTunnelData

data class MonitoringOpenOptions(val rememberConnection: (String) -> Unit,
                                 val isPerProject: Boolean, val tunnelData: ConnectionSshTunnelData?)
