// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.wm;

import com.intellij.openapi.fileEditor.FileEditor;

/** The status bar of a project window: knows the editor that is selected in it. */
public interface StatusBar {
  FileEditor getCurrentEditor();
}
