// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;
import com.intellij.stubhost.HostToolWindowManager;

public abstract class ToolWindowManager {
  public static ToolWindowManager getInstance(Project project) {
    return project.getService(HostToolWindowManager.class);
  }

  public abstract ToolWindow getToolWindow(String id);

  public abstract String[] getToolWindowIds();
}
