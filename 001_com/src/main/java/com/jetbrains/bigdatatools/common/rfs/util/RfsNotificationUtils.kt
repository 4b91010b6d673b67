/*
 * Reports errors, warnings and successes to the user, either as balloon notifications in the "Big
 * Data Tools" group or as modal dialogs. Every method that takes a Throwable logs it at info level
 * before showing it. The shown text falls back to the exception's simple class name when its
 * message is null, so the text is never null. A null project gives a notification or dialog that
 * is not tied to any project.
 */
package com.jetbrains.bigdatatools.common.rfs.util

import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.util.MessagesBundle

object RfsNotificationUtils {
  private val logger = Logger.getInstance(RfsNotificationUtils::class.java)

  private const val GROUP_ID = "Big Data Tools"

  fun notifyException(t: Throwable, title: String = MessagesBundle.message("notification.error.title"), project: Project? = null) {
    // Logging keeps the stack trace, while the user sees only the message.
    logger.info(title, t)
    // For example, a NullPointerException with no message is shown as "NullPointerException".
    notify(title, t.message ?: t.javaClass.simpleName, NotificationType.ERROR, project)
  }

  fun showExceptionMessage(project: Project?, t: Throwable, title: String = MessagesBundle.message("notification.error.title")) {
    logger.info(title, t)
    // Same text rule as notifyException, but shown in a modal dialog instead of a balloon.
    Messages.showErrorDialog(project, t.message ?: t.javaClass.simpleName, title)
  }

  /**
   * When an action is given, it is attached to the notification before it is shown.
   */
  fun notifySuccess(message: String, title: String, action: AnAction? = null, project: Project? = null) =
    NotificationGroupManager.getInstance().getNotificationGroup(GROUP_ID).createNotification(title, message, NotificationType.INFORMATION)
      .apply { action?.let { addAction(it) } }.notify(project)

  fun showInfoMessage(project: Project?, message: String) =
    Messages.showInfoMessage(project, message, MessagesBundle.message("notification.info.title"))

  /**
   * Takes the message before the title, while the private notify takes the title first.
   */
  fun notifyWarning(message: String, title: String, project: Project? = null) = notify(title, message, NotificationType.WARNING, project)

  /**
   * One error notification for a task run over several files: a line per failed file.
   */
  fun notifyRsTaskErrors(errors: List<Pair<FileInfo, Throwable>>, title: String, project: Project? = null) {
    // Each failure is logged with its own path and stack trace; only the messages reach the
    // notification.
    errors.forEach { (fileInfo, t) -> logger.info("$title: ${fileInfo.externalPath}", t) }
    // Two failures give two lines, such as "/a: denied" and "/b: IOException". An empty list gives
    // a notification with empty text.
    val text = errors.joinToString("\n") { (fileInfo, t) -> "${fileInfo.externalPath}: ${t.message ?: t.javaClass.simpleName}" }
    notify(title, text, NotificationType.ERROR, project)
  }

  /**
   * Shared by the error, warning and task-error paths; it looks up the group by GROUP_ID on each
   * call.
   */
  private fun notify(title: String, text: String, type: NotificationType, project: Project?) =
    NotificationGroupManager.getInstance().getNotificationGroup(GROUP_ID).createNotification(title, text, type).notify(project)
}
