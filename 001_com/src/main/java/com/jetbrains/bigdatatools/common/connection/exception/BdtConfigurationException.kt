/*
 * Reports a configuration error whose message is its short description and which never triggers
 * automatic reconnection.
 */
package com.jetbrains.bigdatatools.common.connection.exception

open class BdtConfigurationException(override val shortDescription: String, override val cause: Throwable? = null) : BdtConnectionException() {
  override val autoReconnect: Boolean
    get() = false

  override val message: String?
    get() = shortDescription

}
