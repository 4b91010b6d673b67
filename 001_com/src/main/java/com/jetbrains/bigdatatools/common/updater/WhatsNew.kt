/*
 * Shows the release notes page at most once per plugin version, either as a notification with a
 * browser link or in an embedded HTML editor. The version comes from the change notes, and the
 * last version shown is stored in BdtUpdaterSettings. With embedded browsing, a pooled thread
 * first sends a HEAD request to confirm the page exists, then posts the editor opening back to the
 * UI thread.
 */
package com.jetbrains.bigdatatools.common.updater

import com.intellij.notification.BrowseNotificationAction
import com.intellij.notification.NotificationType
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.impl.HTMLEditorProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.updateSettings.impl.UpdateChecker
import com.intellij.openapi.updateSettings.impl.UpdateSettings
import com.intellij.ide.actions.WhatsNewAction
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.ui.jcef.JBCefApp
import com.intellij.util.Urls
import com.intellij.util.ui.UIUtil
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.common.util.executeOnPooledThread
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets

object WhatsNew {
  // Version is taken from the first "Changes in ..." heading of the plugin change notes
  val internalVersion: String? by lazy {
    // A missing descriptor, notes or heading, or a blank heading, makes the version null, which
    // showIfNecessary treats as nothing to show.
    val plugin = PluginManagerCore.getPlugin(BDTPluginUtil.BDT_PLUGIN_ID) ?: return@lazy null
    val html = plugin.changeNotes ?: return@lazy null
    // The first "Changes in " and the first "</h2>" after it. For example, "<h2>Changes in 1.2 EAP</h2>"
    // yields "1-2-EAP".
    val start = html.indexOf("Changes in ")
    if (start == -1) return@lazy null
    val end = html.indexOf("</h2>", start)
    if (end == -1) return@lazy null
    val versionStr = html.substring(start + "Changes in ".length, end)
    versionStr.ifBlank { return@lazy null }.replace(".", "-").replace(" ", "-")
  }

  fun showIfNecessary(project: Project) {
    if (!UpdateSettings.getInstance().isShowWhatsNewEditor) {
      return
    }

    val currentVersion = internalVersion ?: return
    if (currentVersion == BdtUpdaterSettings.getInstance().lastShownWhatsNewVersion)
      return

    // The dashed version is part of the page path; the notification title turns the dashes back
    // into dots.
    val url = "https://updates.example/big-data-tools/whatsnew/${internalVersion}/"

    // Without embedded browser support, the link is offered and the version marked shown at once,
    // with no reachability check.
    if (!JBCefApp.isSupported()) {
      val notification = UpdateChecker.getNotificationGroup().createNotification(
        MessagesBundle.message("updates.notification.title", currentVersion.replace("-", ".")),
        MessagesBundle.message("whats.new.notification.text"),
        NotificationType.INFORMATION)
      notification.addAction(BrowseNotificationAction(MessagesBundle.message("open.in.browser"), url))
      notification.notify(project)

      BdtUpdaterSettings.getInstance().lastShownWhatsNewVersion = internalVersion
      return
    }

    val dark = UIUtil.isUnderDarcula()
    // The embed parameter is always sent; theme=dark is added only under the dark theme, which
    // also sets the timeout page's theme class.
    val parameters = if (dark) mapOf("var" to "embed", "theme" to "dark") else mapOf("var" to "embed")
    val urlWithParams = Urls.newFromEncoded(url).addParameters(parameters).toExternalForm()

    executeOnPooledThread {
      try {
        val response = (URL(urlWithParams).openConnection() as HttpURLConnection).apply { requestMethod = "HEAD" }
        // Any status other than 200, or any exception, ends the task without recording the
        // version, so a later startup tries again.
        if (response.responseCode != 200) return@executeOnPooledThread
      }
      catch (e: Exception) {
        return@executeOnPooledThread // failed to connect, let's skip it
      }

      BdtUpdaterSettings.getInstance().lastShownWhatsNewVersion = internalVersion
      val request = HTMLEditorProvider.Request.url(urlWithParams)

      try {
        // The timeout page is a template bundled beside WhatsNewAction; if it is absent, the
        // request gets no timeout HTML.
        WhatsNewAction::class.java.getResourceAsStream("whatsNewTimeoutText.html")?.use {
          val text = String(it.readAllBytes(), StandardCharsets.UTF_8)
            .replace("__THEME__", if (dark) "theme-dark" else "")
            .replace("__TITLE__", MessagesBundle.message("whats.new.timeout.title"))
            .replace("__MESSAGE__", MessagesBundle.message("whats.new.timeout.message"))
            .replace("__ACTION__", MessagesBundle.message("whats.new.timeout.action", url))
          request.withTimeoutHtml(text)
        }
      }
      catch (e: IOException) {
        Logger.getInstance(WhatsNew::class.java).error(e)
      }

      // The editor is opened on the UI thread, so the request built on the pooled thread is posted
      // back.
      invokeLater {
        HTMLEditorProvider.openEditor(project, MessagesBundle.message("update.whats.new"), request)
      }
    }

  }
}
