/*
 * Kinds of proxy a connection can go through: HTTP or SOCKS.
 */
package com.jetbrains.bigdatatools.common.connection

enum class ProxyType {
  HTTP, SOCKS
}
