/*
 * Receives each status a DriverBase sends through notifyStatus.
 */
package com.jetbrains.bigdatatools.common.rfs.driver

interface DriverStatusListener {
  fun updateConnectionStatus(status: DriverConnectionStatus)
}
