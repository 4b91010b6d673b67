// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.stubhost.HostEditorNotifications;

/** Asks the editor notification providers again for the panels of the open editors. */
public abstract class EditorNotifications {
  public static EditorNotifications getInstance(Project project) {
    return project.getService(HostEditorNotifications.class);
  }

  public abstract void updateNotifications(VirtualFile file);

  public abstract void updateNotifications(EditorNotificationProvider provider);

  public abstract void updateAllNotifications();
}
