// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JComponent;
import java.util.function.Function;

/** Puts a panel above the editors of a file (extension point com.intellij.editorNotificationProvider). */
public interface EditorNotificationProvider {
  ExtensionPointName<EditorNotificationProvider> EP_NAME = ExtensionPointName.create("com.intellij.editorNotificationProvider");

  /** The panel of each editor of the file (null: none); null when the file gets none. */
  Function<? super FileEditor, ? extends JComponent> collectNotificationData(Project project, VirtualFile file);
}
