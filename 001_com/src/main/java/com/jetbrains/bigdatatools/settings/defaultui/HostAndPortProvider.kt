/*
 * Supplies optional host and port strings, both null by default, and accepts change listeners.
 */
package com.jetbrains.bigdatatools.settings.defaultui

interface HostAndPortProvider {
  val host: String?
    get() = null

  val port: String?
    get() = null

  fun registerChangeListener(listener: HostAndPortChangeListener)
}
