/*
 * Shows a one-time information notification at project startup that invites the user to subscribe
 * to news, and its expiring action opens NewsSubscriptionDialog. A flag in the shared updater
 * settings records that the prompt was shown.
 */
package com.jetbrains.bigdatatools.common.marketing

import com.intellij.notification.NotificationAction
import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.jetbrains.bigdatatools.common.updater.BdtUpdaterSettings
import com.jetbrains.bigdatatools.common.util.MessagesBundle

class NewsSubscriptionActivity : ProjectActivity {
  override suspend fun execute(project: Project) {
    val updaterSettings = BdtUpdaterSettings.getInstance()

    // A null flag counts as not shown, so the notification keeps appearing until the flag is set
    // to true below.
    if (updaterSettings.newSubscriptionShown == true) return

    NotificationGroupManager.getInstance()
      .getNotificationGroup("BDT Updates")
      .createNotification(MessagesBundle.message("news.subscription.notification.text"), NotificationType.INFORMATION)
      .addAction(NotificationAction.createSimpleExpiring(MessagesBundle.message("news.subscription.notification.action")) {
        NewsSubscriptionDialog.show()
      })
      .notify(project)

    updaterSettings.newSubscriptionShown = true
  }
}
