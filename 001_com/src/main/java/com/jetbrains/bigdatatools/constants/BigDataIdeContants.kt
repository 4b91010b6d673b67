/*
 * Holds shared constants: the plugin id and a network timeout of 5000.
 */
package com.jetbrains.bigdatatools.constants

object BigDataIdeContants {
  const val PLUGIN_ID = "com.intellij.bigdatatools"

  const val NETWORK_TIMEOUT = 5_000L
}
