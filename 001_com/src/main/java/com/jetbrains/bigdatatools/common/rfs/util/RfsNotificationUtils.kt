package com.jetbrains.bigdatatools.common.rfs.util

import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.jetbrains.bigdatatools.common.util.MessagesBundle

object RfsNotificationUtils {
  private val logger = Logger.getInstance(RfsNotificationUtils::class.java)

  private const val GROUP_ID = "Big Data Tools"

  fun notifyException(t: Throwable, title: String = MessagesBundle.message("notification.error.title"), project: Project? = null) {
    logger.info(title, t)
    NotificationGroupManager.getInstance().getNotificationGroup(GROUP_ID)
      .createNotification(title, t.message ?: t.javaClass.simpleName, NotificationType.ERROR)
      .notify(project)
  }

  fun showExceptionMessage(project: Project?, t: Throwable, title: String = MessagesBundle.message("notification.error.title")) {
    logger.info(title, t)
    Messages.showErrorDialog(project, t.message ?: t.javaClass.simpleName, title)
  }
}
