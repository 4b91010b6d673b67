/*
 * Connection states; checkConnection reports CONNECTING to its callback before refreshing.
 */
package com.jetbrains.bigdatatools.rfs.driver

enum class DriverConnectionStatus {
  FAILED,
  CONNECTING,
  CONNECTED
}
