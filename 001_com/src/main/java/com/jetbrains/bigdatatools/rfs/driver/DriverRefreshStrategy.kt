/*
 * Strategies for checkConnection: never refresh, refresh only after FAILED, or always refresh.
 */
package com.jetbrains.bigdatatools.rfs.driver

enum class DriverRefreshStrategy {
  NO_REFRESH,
  REFRESH_IF_DISCONNECTED,
  FORCE_REFRESH
}
