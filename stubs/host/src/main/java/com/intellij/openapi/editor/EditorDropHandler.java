// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.editor;

import com.intellij.openapi.fileEditor.impl.EditorWindow;
import com.intellij.openapi.project.Project;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

/** Takes what is dropped onto an editor. */
public interface EditorDropHandler {
  boolean canHandleDrop(DataFlavor[] transferFlavors);

  /** @deprecated the drop action is not used; call the three-argument form. */
  @Deprecated
  default void handleDrop(Transferable t, Project project, EditorWindow editorWindow, int dropAction) {
    handleDrop(t, project, editorWindow);
  }

  void handleDrop(Transferable t, Project project, EditorWindow editorWindow);
}
