/*
 * Base for definite connection failures that never reconnect automatically; by default the message
 * is the short description.
 */
package com.jetbrains.bigdatatools.common.connection.exception

abstract class BdtSpecificConnectionException(cause: Throwable? = null) : BdtConnectionException(cause = cause) {
  override val autoReconnect: Boolean
    get() = false

  override val message: String?
    get() = shortDescription
}
