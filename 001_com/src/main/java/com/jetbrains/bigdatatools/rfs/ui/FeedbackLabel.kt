/*
 * Builds a clickable label with a down-arrow icon that opens a feedback menu. Clicking the label
 * builds a popup of three actions: open the chat page, open a new-issue page, or copy the support
 * email address. The copy action also shows an informational balloon notification. The popup is
 * shown under the label and uses the label's data context.
 */
package com.jetbrains.bigdatatools.rfs.ui

import com.intellij.icons.AllIcons
import com.intellij.ide.BrowserUtil
import com.intellij.ide.DataManager
import com.intellij.notification.NotificationGroup
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.ide.CopyPasteManager
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.components.labels.LinkLabel
import com.jetbrains.bigdatatools.util.MessagesBundle
import org.jetbrains.annotations.Nls
import java.awt.datatransfer.StringSelection
import javax.swing.BorderFactory
import javax.swing.SwingConstants

object FeedbackLabel {
  /**
   * Id used both to look up an existing notification group and to create a balloon group when none
   * is registered.
   */
  private const val FEEDBACK_NOTIFICATION_GROUP_ID = "SparkMonitoringConnections"
  fun create(@Nls text: String): LinkLabel<Any> {
    val label = LinkLabel<Any>(text, AllIcons.General.ArrowDown, null, null, null).apply {
      // LEADING puts the text before the icon, so the arrow appears after the label text.
      horizontalTextPosition = SwingConstants.LEADING
      // Halves the label's default gap between text and icon.
      iconTextGap /= 2
      border = BorderFactory.createEmptyBorder(3, 0, 3, 0)
      toolTipText = MessagesBundle.message("feedback.hint")
    }

    // The action group and popup are rebuilt on every click, so nothing is kept between clicks.
    label.setListener({ linkLabel, _ ->
      val actionGroup = DefaultActionGroup()
      actionGroup.add(object : DumbAwareAction(MessagesBundle.message("feedback.slack"), null, null) {
        override fun actionPerformed(e: AnActionEvent) {
          // Opens the chat page in the system browser.
          BrowserUtil.open("https://chat.example/")
        }
      })
      actionGroup.add(object : DumbAwareAction(MessagesBundle.message("feedback.youtrack"), null, null) {
        override fun actionPerformed(e: AnActionEvent) {
          // Opens the new-issue form in the system browser.
          BrowserUtil.open("https://issues.example/new")
        }
      })
      actionGroup.add(object : DumbAwareAction(MessagesBundle.message("feedback.email"), null, null) {
        override fun actionPerformed(e: AnActionEvent) {
          // Copies the support address to the system clipboard instead of opening a mail client.
          CopyPasteManager.getInstance().setContents(StringSelection("feedback@support.example"))
          // Reuses the registered group with this id if one exists; otherwise creates a balloon
          // group under the same id.
          @Suppress("DEPRECATION") val group = NotificationGroup.findRegisteredGroup(FEEDBACK_NOTIFICATION_GROUP_ID)
                                               ?: NotificationGroup.balloonGroup(FEEDBACK_NOTIFICATION_GROUP_ID)
          val notification = group.createNotification(MessagesBundle.message("feedback.email.notification"),
                                                      NotificationType.INFORMATION)
          // The project comes from the triggering event's context.
          notification.notify(getEventProject(e))
        }
      })
      // No popup title is given; speed search lets the user filter the three entries by typing.
      JBPopupFactory.getInstance().createActionGroupPopup(null, actionGroup, DataManager.getInstance().getDataContext(label),
                                                          JBPopupFactory.ActionSelectionAid.SPEEDSEARCH, false)
        .showUnderneathOf(linkLabel)
    }, null)
    return label
  }
}
