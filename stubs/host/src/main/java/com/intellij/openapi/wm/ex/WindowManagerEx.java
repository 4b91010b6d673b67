// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.wm.ex;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.IdeFrame;

/** The host's project windows have no frame helper with a status bar for progress, so none is found. */
public class WindowManagerEx {
  private static final WindowManagerEx INSTANCE = new WindowManagerEx();

  public static WindowManagerEx getInstanceEx() {
    return INSTANCE;
  }

  public IdeFrame findFrameHelper(Project project) {
    return null;
  }
}
