/*
 * Resolves the plugin's own descriptor once, on first use of its id or version, and reports
 * whether the Database plugin is installed and enabled.
 */
package com.jetbrains.bigdatatools.common.updater

import com.intellij.ide.plugins.IdeaPluginDescriptor
import com.intellij.ide.plugins.PluginManager
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.extensions.PluginId

object BDTPluginUtil {
  val BDT_PLUGIN_ID: PluginId
    get() = BDT_PLUGIN_INFO.id

  fun getPluginVersion(): String = BDT_PLUGIN_INFO.version

  private class BDTPluginInfo(val id: PluginId, val version: String) {
    constructor(plugin: IdeaPluginDescriptor) : this(plugin.pluginId, plugin.version)
  }

  /**
   * If the plugin is not registered, error throws with the list of all loaded plugins; lazy caches
   * no failure, so a later access tries again.
   */
  private val BDT_PLUGIN_INFO: BDTPluginInfo by lazy {
    val pluginId = "com.intellij.bigdatatools"
    val plugin = (PluginManagerCore.getPlugin(PluginId.getId(pluginId))
                  ?: error("BDT plugin not found: ${PluginManagerCore.getPlugins().contentToString()}"))
    BDTPluginInfo(plugin)
  }

  /**  Indicates that the Database plugin exists and is enabled */
  fun isDatabaseEnabled(): Boolean {
    // A null id means no such plugin is known, so false is returned without an enabled-plugin
    // lookup.
    val databaseId = PluginId.findId("com.intellij.database") ?: return false
    return PluginManager.getInstance().findEnabledPlugin(databaseId) != null
  }
}
