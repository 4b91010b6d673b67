// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.stubhost.HostEditors;

import javax.swing.JComponent;

/**
 * Looks up the project's HostEditors service, where the platform asks for the FileEditorManager
 * service itself.
 */
public abstract class FileEditorManager {
  public static FileEditorManager getInstance(Project project) {
    return project.getService(HostEditors.class);
  }

  public abstract FileEditor[] openFile(VirtualFile file, boolean focusEditor);

  public abstract void closeFile(VirtualFile file);

  public abstract FileEditor[] getAllEditors();

  public abstract FileEditor[] getEditors(VirtualFile file);

  public abstract FileEditor getSelectedEditor();

  public abstract FileEditor getSelectedEditor(VirtualFile file);

  public abstract VirtualFile[] getOpenFiles();

  public abstract VirtualFile[] getSelectedFiles();

  public abstract boolean isFileOpen(VirtualFile file);

  /** Shows [component] above [editor]. */
  public abstract void addTopComponent(FileEditor editor, JComponent component);
}
