/*
 * Single no-argument callback, the type that HostAndPortProvider.registerChangeListener accepts.
 */
package com.jetbrains.bigdatatools.settings.defaultui

interface HostAndPortChangeListener {
  fun onChange()
}
