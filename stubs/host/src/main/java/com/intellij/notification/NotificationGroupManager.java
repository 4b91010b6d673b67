// Stand-in for the IDE host, written from this project's calls.
package com.intellij.notification;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NotificationGroupManager {
  private static final NotificationGroupManager INSTANCE = new NotificationGroupManager();
  private final Map<String, NotificationGroup> myGroups = new ConcurrentHashMap<>();

  public static NotificationGroupManager getInstance() {
    return INSTANCE;
  }

  public NotificationGroup getNotificationGroup(String groupId) {
    // Unlike the IDE, makes a group for unregistered ids.
    return myGroups.computeIfAbsent(groupId, NotificationGroup::new);
  }
}
