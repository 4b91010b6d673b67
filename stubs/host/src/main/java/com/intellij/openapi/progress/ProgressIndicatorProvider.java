// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.progress;

public abstract class ProgressIndicatorProvider {
  public static ProgressIndicator getGlobalProgressIndicator() {
    return ProgressManager.getInstance().getProgressIndicator();
  }

  public static void checkCanceled() {
    ProgressManager.checkCanceled();
  }
}
