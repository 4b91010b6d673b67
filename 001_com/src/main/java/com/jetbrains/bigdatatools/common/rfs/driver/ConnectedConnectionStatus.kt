/*
 * Singleton status for an established connection, carrying no exception.
 */
package com.jetbrains.bigdatatools.common.rfs.driver

object ConnectedConnectionStatus : DriverConnectionStatus() {
  override val name: String = "CONNECTED"

  override val exception: Throwable? = null
}
