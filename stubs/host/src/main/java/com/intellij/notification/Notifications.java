// Stand-in for the IDE host, written from this project's calls.
package com.intellij.notification;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public interface Notifications {
  final class Bus {
    /** Every notification shown, newest last. */
    public static final List<Notification> shown = new CopyOnWriteArrayList<>();

    private Bus() {
    }

    public static void notify(Notification notification) {
      shown.add(notification);
      com.intellij.openapi.diagnostic.Logger.getInstance(Notifications.class)
        .warn(notification.getTitle() + ": " + notification.getContent());
      com.intellij.stubhost.HostNotifications.show(notification);
    }

    /**
     * The project is ignored here; the platform shows it in that project.
     */
    public static void notify(Notification notification, com.intellij.openapi.project.Project project) {
      notify(notification);
    }
  }
}
