/*
 * Base for connection failures that allow automatic reconnection; the message prefers the cause's
 * message.
 */
package com.jetbrains.bigdatatools.common.connection.exception

abstract class BdtGenericConnectionException : BdtConnectionException() {
  override val autoReconnect: Boolean
    get() = true



  /**
   * Falls back to shortDescription when there is no cause or the cause has no message.
   */
  override val message: String?
    get() = cause?.message ?: shortDescription
}
