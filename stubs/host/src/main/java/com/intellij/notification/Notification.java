// Stand-in for the IDE host, written from this project's calls.
package com.intellij.notification;

public class Notification {
  private final String groupId;
  private final String title;
  private final String content;
  private final NotificationType type;

  public Notification(String groupId, String title, String content, NotificationType type) {
    this.groupId = groupId;
    this.title = title;
    this.content = content;
    this.type = type;
  }

  public String getGroupId() {
    return groupId;
  }

  public String getTitle() {
    return title;
  }

  public String getContent() {
    return content;
  }

  public NotificationType getType() {
    return type;
  }

  private final java.util.List<com.intellij.openapi.actionSystem.AnAction> actions = new java.util.ArrayList<>();
  private boolean expired;

  public Notification addAction(com.intellij.openapi.actionSystem.AnAction action) {
    actions.add(action);
    if (action instanceof NotificationAction) ((NotificationAction)action).setNotification(this);
    return this;
  }

  public java.util.List<com.intellij.openapi.actionSystem.AnAction> getActions() {
    return actions;
  }

  public void expire() {
    expired = true;
    com.intellij.stubhost.HostNotifications.expire(this);
  }

  public boolean isExpired() {
    return expired;
  }

  /**
   * The project is ignored here; the platform shows the notification in that project.
   */
  public void notify(com.intellij.openapi.project.Project project) {
    Notifications.Bus.notify(this);
  }
}
