/*
 * Holds connect and read timeouts, by default 10_000 and 30_000.
 */
package com.jetbrains.bigdatatools.common.connection

data class ConnectionConst(val connectionTimeout: Long = 10_000, val readTimeout: Long = 30_000) {
  companion object {
    val default = ConnectionConst()
  }
}
