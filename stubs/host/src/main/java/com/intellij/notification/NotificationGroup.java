// Stand-in for the IDE host, written from this project's calls.
package com.intellij.notification;

public class NotificationGroup {
  private final String myDisplayId;

  NotificationGroup(String displayId) {
    myDisplayId = displayId;
  }

  /**
   * toolWindowId is ignored; the platform ties these notifications to that window.
   */
  public static NotificationGroup toolWindowGroup(String displayId, String toolWindowId) {
    return new NotificationGroup(displayId);
  }

  public String getDisplayId() {
    return myDisplayId;
  }

  public Notification createNotification(String title, String content, NotificationType type) {
    return new Notification(myDisplayId, title, content, type);
  }

  public Notification createNotification(String content, NotificationType type) {
    return new Notification(myDisplayId, "", content, type);
  }
}
