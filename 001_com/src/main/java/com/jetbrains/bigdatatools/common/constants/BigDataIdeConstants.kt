/*
 * Holds the plugin identifier string used across the code.
 */
package com.jetbrains.bigdatatools.common.constants

object BigDataIdeConstants {
  const val PLUGIN_ID = "com.intellij.bigdatatools"
}
