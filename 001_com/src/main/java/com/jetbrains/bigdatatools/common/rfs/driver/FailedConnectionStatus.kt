/*
 * Driver connection status for a failed connection, holding the cause and whether automatic
 * reconnection applies.
 */
package com.jetbrains.bigdatatools.common.rfs.driver

import com.jetbrains.bigdatatools.common.connection.exception.BdtConnectionException

class FailedConnectionStatus(
  override val exception: Throwable?,
  val autoReconnect: Boolean,
) : DriverConnectionStatus() {
  /**
   * A BdtConnectionException cause supplies autoReconnect; any other or null cause defaults to
   * true.
   */
  constructor(exception: Throwable? = null) : this(exception, ((exception as? BdtConnectionException))?.autoReconnect ?: true)

  override val name: String = "FAILED"

  override fun toString(): String = "FAILED, exception: $exception"
}
