// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.project;

import com.intellij.openapi.application.ApplicationManager;

/** Indexing ("dumb") mode: the stand-in keeps no indexes, so a project is never dumb and smart-mode work runs at once. */
public final class DumbService {
  private static final DumbService ourInstance = new DumbService();

  private DumbService() {
  }

  public static DumbService getInstance(Project project) {
    return ourInstance;
  }

  public static boolean isDumb(Project project) {
    return false;
  }

  public void smartInvokeLater(Runnable runnable) {
    ApplicationManager.getApplication().invokeLater(runnable);
  }
}
