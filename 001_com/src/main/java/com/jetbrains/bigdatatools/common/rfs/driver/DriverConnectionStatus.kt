/*
 * Base of the connection states. The is* checks test the concrete subclass, and toString gives the
 * name.
 */
package com.jetbrains.bigdatatools.common.rfs.driver

abstract class DriverConnectionStatus {
  abstract val name: String

  abstract val exception: Throwable?

  val isConnected: Boolean
    get() = this is ConnectedConnectionStatus

  val isFailed: Boolean
    get() = this is FailedConnectionStatus

  fun isConnecting(): Boolean = this is ConnectingConnectionStatus

  override fun toString(): String = name
}
