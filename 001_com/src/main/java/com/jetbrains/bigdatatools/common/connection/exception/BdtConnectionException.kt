/*
 * Defines the root connection exception: a runtime exception carrying a short description (a
 * localized default), extra notification text and a reconnect flag.
 */
package com.jetbrains.bigdatatools.common.connection.exception

import com.jetbrains.bigdatatools.common.util.MessagesBundle

open class BdtConnectionException(
  shortDescription: String = MessagesBundle.message("connection.error.exception"),
  cause: Throwable? = null) : RuntimeException(cause) {
  open val shortDescription: String = shortDescription
  /**
   * Reads the open shortDescription, so a subclass that overrides it also changes the message.
   */
  override val message: String?
    get() = shortDescription
  open val additionalNotification: String = ""
  open val autoReconnect: Boolean = false
}
