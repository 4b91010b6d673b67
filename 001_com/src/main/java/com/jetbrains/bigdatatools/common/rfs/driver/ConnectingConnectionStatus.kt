/*
 * Singleton status for a connection in progress, carrying no exception.
 */
package com.jetbrains.bigdatatools.common.rfs.driver

object ConnectingConnectionStatus : DriverConnectionStatus() {
  override val name: String = "CONNECTING"

  override val exception: Throwable? = null
}
