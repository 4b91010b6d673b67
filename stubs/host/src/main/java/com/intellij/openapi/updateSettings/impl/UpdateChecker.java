// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.updateSettings.impl;

import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationGroupManager;

public final class UpdateChecker {
  private UpdateChecker() {
  }

  /** The group of the host's update notifications. */
  public static NotificationGroup getNotificationGroup() {
    return NotificationGroupManager.getInstance().getNotificationGroup("IDE and Plugin Updates");
  }
}
