// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.wm.impl.status;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.wm.StatusBar;

public final class StatusBarUtil {
  private StatusBarUtil() {
  }

  public static FileEditor getCurrentFileEditor(StatusBar statusBar) {
    return statusBar == null ? null : statusBar.getCurrentEditor();
  }
}
