/*
 * Reports a general tunnel failure as a reconnectable exception, preferring the cause's message
 * over the localized description.
 */
package com.jetbrains.bigdatatools.common.connection.exception

import com.jetbrains.bigdatatools.common.util.MessagesBundle

class BdtTunnelException(override val cause: Throwable?) : BdtGenericConnectionException() {
  override val shortDescription: String = MessagesBundle.message("connection.error.common.tunnel.general")
}
