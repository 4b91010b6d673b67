// Stand-in for the IDE host, written from this project's calls.
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;

public abstract class NotificationAction extends DumbAwareAction {
  private Notification myNotification;

  public NotificationAction(String text) {
    super(text);
  }

  public abstract void actionPerformed(AnActionEvent e, Notification notification);

  /** An action that runs the runnable and expires its notification. */
  public static NotificationAction createSimpleExpiring(String text, Runnable action) {
    return new NotificationAction(text) {
      @Override
      public void actionPerformed(AnActionEvent e, Notification notification) {
        if (notification != null) notification.expire();
        action.run();
      }
    };
  }

  /** The notification this action was added to; set by the host when it shows the notification. */
  public void setNotification(Notification notification) {
    myNotification = notification;
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    actionPerformed(e, myNotification);
  }
}
