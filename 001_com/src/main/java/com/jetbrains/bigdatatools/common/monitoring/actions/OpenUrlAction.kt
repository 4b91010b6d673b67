/*
 * Opens the monitoring server's address in the system browser, joined with a path suffix. The
 * suffix is read from a lambda each time the action runs.
 */
package com.jetbrains.bigdatatools.common.monitoring.actions

import com.intellij.icons.AllIcons
import com.intellij.ide.BrowserUtil
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.jetbrains.bigdatatools.common.monitoring.data.MonitoringDataManager
import com.jetbrains.bigdatatools.common.util.MessagesBundle

class OpenUrlAction(private val dataManager: MonitoringDataManager,
                    private val suffixProvider: () -> String?) : DumbAwareAction(MessagesBundle.message("open.in.browser.title"),
                                                                                 MessagesBundle.message("open.url.tooltip"),
                                                                                 AllIcons.General.Web) {
  override fun actionPerformed(e: AnActionEvent) {
    val realUrl = dataManager.realUrl
    // If the provider yields null, the action does nothing.
    val suffix = suffixProvider.invoke() ?: return

    BrowserUtil.browse(realUrl.removeSuffix("/") + suffix)
  }
}
