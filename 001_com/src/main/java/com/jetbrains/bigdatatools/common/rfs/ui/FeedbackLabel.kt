/*
 * Builds a link-style label with a down arrow; clicking it pops a speed-search menu underneath
 * listing feedback channels. Two entries open web pages in the browser, and the third copies an
 * email address to the clipboard and posts an information notification. Each click builds a fresh
 * action group and popup, so nothing is shared between clicks.
 */
package com.jetbrains.bigdatatools.common.rfs.ui

import com.intellij.icons.AllIcons
import com.intellij.ide.BrowserUtil
import com.intellij.ide.DataManager
import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.components.ActionLink
import com.jetbrains.bigdatatools.common.table.ClipboardUtils
import com.jetbrains.bigdatatools.common.ui.SimpleDumbAwareAction
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import javax.swing.BorderFactory
import javax.swing.SwingConstants
import org.jetbrains.annotations.Nls

object FeedbackLabel {

    fun create(@Nls text : String) : ActionLink{

      val link : ActionLink = ActionLink(text).apply {
        setIcon(AllIcons.General.ArrowDown, true)
        // LEADING text position puts the text before the arrow, and the gap between them is then
        // halved.
        setHorizontalTextPosition(SwingConstants.LEADING)
        iconTextGap /= 2
        border = BorderFactory.createEmptyBorder(3, 0, 3, 0)
        toolTipText = MessagesBundle.message("feedback.hint")
        // Not focusable, so keyboard focus passes over the link.
        isFocusable = false
      }

      link.addActionListener {
        val actionGroup = DefaultActionGroup().apply {
          add(SimpleDumbAwareAction(MessagesBundle.message("feedback.slack")) {
            BrowserUtil.open("https://chat.vendor.example/")
          })
          add(SimpleDumbAwareAction(MessagesBundle.message("feedback.youtrack")) {
            BrowserUtil.open("https://issues.vendor.example/newIssue?project=BDIDE")
          })
          add(SimpleDumbAwareAction(MessagesBundle.message("feedback.email")) {
            // The address is copied rather than opened. The notification group is looked up by its
            // id, and the project comes from the triggering action event.
            ClipboardUtils.setStringContent("feedback@vendor.example")
            NotificationGroupManager.getInstance()
                    .getNotificationGroup("BDT Feedback")
                    .createNotification(
                            MessagesBundle.message("feedback.email.notification"), NotificationType.INFORMATION)
                    .notify(AnAction.getEventProject(it))
          })
        }
        val popup = JBPopupFactory.getInstance()
                .createActionGroupPopup(null, actionGroup, DataManager.getInstance().getDataContext(link), JBPopupFactory.ActionSelectionAid.SPEEDSEARCH,
                        false)
        popup.showUnderneathOf(link)
      }
      return link;
    }
}
