// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.wm.ex;

import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.TaskInfo;
import com.intellij.openapi.wm.StatusBar;

public interface StatusBarEx extends StatusBar {
  void addProgress(ProgressIndicator indicator, TaskInfo info);
}
