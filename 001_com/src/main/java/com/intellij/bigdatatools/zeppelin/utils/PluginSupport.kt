package com.intellij.bigdatatools.zeppelin.utils

import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.extensions.PluginId

object PluginSupport {
  /** The IDE's Java support is installed (JVM dependencies can be resolved and attached). */
  val isJavaSupport: Boolean
    get() = PluginManagerCore.getPlugin(PluginId.getId("com.intellij.java")) != null
}
