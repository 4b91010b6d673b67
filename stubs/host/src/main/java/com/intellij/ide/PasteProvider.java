// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ide;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.DataContext;

public interface PasteProvider {
  void performPaste(DataContext dataContext);

  boolean isPastePossible(DataContext dataContext);

  boolean isPasteEnabled(DataContext dataContext);

  default ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.EDT;
  }
}
