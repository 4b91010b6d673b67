// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.startup;

import com.intellij.openapi.project.Project;
import com.intellij.stubhost.HostStartup;

public abstract class StartupManager {
  public static StartupManager getInstance(Project project) {
    return project.getService(HostStartup.class);
  }

  /** Runs the action once the project has opened and its startup activities ran (at once if that happened already). */
  public abstract void runAfterOpened(Runnable runnable);
}
