// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ide.plugins

import com.intellij.ide.util.PropertiesComponent
import com.intellij.notification.NotificationGroup
import com.intellij.notification.NotificationType
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.extensions.PluginId
import java.net.URI
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import javax.swing.Icon
import javax.xml.parsers.DocumentBuilderFactory

/**
 * Checks the plug-in repository for a newer version of one plug-in, at most once a day (the time of the last check is
 * kept under updateTimestampProperty), and tells of it through the notification group. The repository is the one the
 * system property idea.plugins.host names; without it nothing is checked. It answers `/plugins/list?pluginId=<id>` with
 * `<plugin-repository>` XML whose `<idea-plugin>` elements hold `<id>` and `<version>`.
 */
abstract class StandalonePluginUpdateChecker(val pluginId: PluginId,
                                             private val updateTimestampProperty: String,
                                             private val notificationGroup: NotificationGroup,
                                             val notificationIcon: Icon?) {
  abstract val currentVersion: String

  /** Called when the plug-in is used: checks on a pooled thread unless the last check was less than a day ago. */
  fun pluginUsed() {
    val last = PropertiesComponent.getInstance().getLong(updateTimestampProperty, 0)
    if (System.currentTimeMillis() - last < TimeUnit.DAYS.toMillis(1)) return
    ApplicationManager.getApplication().executeOnPooledThread {
      try {
        checkForUpdate()
      }
      catch (e: Exception) {
        Logger.getInstance(StandalonePluginUpdateChecker::class.java).warn("Update check of ${pluginId.idString} failed", e)
      }
    }
  }

  /** Asks the repository; returns the newest version it offers and notifies of it when it is newer than the current one. */
  fun checkForUpdate(): String? {
    val host = System.getProperty("idea.plugins.host") ?: return null
    PropertiesComponent.getInstance().setValue(updateTimestampProperty, System.currentTimeMillis().toString())
    val url = URI("${host.trimEnd('/')}/plugins/list?pluginId=${URLEncoder.encode(pluginId.idString, Charsets.UTF_8)}").toURL()
    val document = url.openStream().use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it) }
    val plugins = document.getElementsByTagName("idea-plugin")
    val offered = (0 until plugins.length).map { plugins.item(it) as org.w3c.dom.Element }
      .filter { it.getElementsByTagName("id").item(0)?.textContent?.trim() == pluginId.idString }
      .mapNotNull { it.getElementsByTagName("version").item(0)?.textContent?.trim() }
    val newest = offered.maxWithOrNull(::compareVersions) ?: return null
    if (compareVersions(newest, currentVersion) <= 0) return null
    notificationGroup.createNotification("Plugin update available",
                                         "Version $newest of ${pluginId.idString} is available (installed: $currentVersion).",
                                         NotificationType.INFORMATION).notify(null)
    return newest
  }

  private fun compareVersions(a: String, b: String): Int {
    val x = a.split('.', '-')
    val y = b.split('.', '-')
    for (i in 0 until maxOf(x.size, y.size)) {
      val p = x.getOrElse(i) { "0" }
      val q = y.getOrElse(i) { "0" }
      val c = if (p.all(Char::isDigit) && q.all(Char::isDigit) && p.isNotEmpty() && q.isNotEmpty()) p.toBigInteger().compareTo(q.toBigInteger()) else p.compareTo(q)
      if (c != 0) return c
    }
    return 0
  }
}
