/*
 * Sends a usage ping to the plugin repository at most once per day, from a pooled thread, with the
 * plugin id and version, IDE build, OS and installation ID. The time of the last ping is kept in
 * application properties under KEY.
 */
package com.jetbrains.bigdatatools.updater

import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.application.ApplicationInfo
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.PermanentInstallationID
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.util.SystemInfo
import com.intellij.util.io.HttpRequests

import java.net.URLEncoder
import java.util.concurrent.TimeUnit

object BDTUpdateComponent {
  private val logger = Logger.getInstance(this::class.java)
  private const val KEY = "bdt.update.check.timestamp"

  fun checkForUpdates() {
    // Check at most once a day
    val lastUpdate = PropertiesComponent.getInstance().getLong(KEY, 0)
    // A first run reads the default 0, so it always proceeds. A call 23 hours after the last ping
    // returns here.
    if (System.currentTimeMillis() - lastUpdate < TimeUnit.DAYS.toMillis(1)) {
      return
    }
    ApplicationManager.getApplication().executeOnPooledThread {
      try {
        val plugin = PluginManagerCore.getPlugin(PluginId.getId("com.intellij.bigdatatools")) ?: return@executeOnPooledThread
        val version = plugin.version
        val id = plugin.pluginId.idString
        val build = ApplicationInfo.getInstance().build.asString()
        // The OS name and version contain spaces, so they are URL-encoded before going into the
        // query string.
        val os = URLEncoder.encode(SystemInfo.OS_NAME + " " + SystemInfo.OS_VERSION, "UTF-8")
        val uid = PermanentInstallationID.get()

        val url = "https://plugins.jetbrains.com/plugins/list?pluginId=$id&build=$build&pluginVersion=$version&os=$os&uuid=$uid"
        // The timestamp is saved before connecting, so a failed request still waits a day before
        // retrying.
        PropertiesComponent.getInstance().setValue(KEY, System.currentTimeMillis().toString())
        HttpRequests.request(url).tryConnect()
      }
      catch (e: Exception) {
        logger.warn("BDT update exception", e)
      }
    }
  }
}
