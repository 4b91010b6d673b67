/*
 * The three proxy choices, each with a readable title.
 */
package com.jetbrains.bigdatatools.common.connection

enum class ProxyEnableType(val title: String) {
  DISABLED("No proxy"), GLOBAL("Use IDE proxy settings"), CUSTOM("Custom proxy")
}
