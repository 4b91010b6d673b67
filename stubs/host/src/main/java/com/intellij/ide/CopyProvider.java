// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ide;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.DataContext;

public interface CopyProvider {
  void performCopy(DataContext dataContext);

  boolean isCopyEnabled(DataContext dataContext);

  boolean isCopyVisible(DataContext dataContext);

  default ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }
}
