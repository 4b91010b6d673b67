// Stand-in for the host, written from this project's calls.
package com.intellij.ui;

import com.intellij.openapi.project.Project;

import javax.swing.SwingUtilities;

public final class AppUIUtil {
  private AppUIUtil() {
  }

  /** Runs [runnable] on the EDT unless the project has been closed by then. */
  public static void invokeLaterIfProjectAlive(Project project, Runnable runnable) {
    SwingUtilities.invokeLater(() -> {
      if (!project.isDisposed()) runnable.run();
    });
  }
}
