// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.fileEditor.impl.text;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorDropHandler;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.impl.EditorWindow;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.Arrays;
import java.util.List;

/** Opens files dropped from the desktop (a file list) in the editor area. */
public class FileDropHandler implements EditorDropHandler {
  /**
   * Opens each dropped non-directory file through the project's editor manager, so the window
   * dropped onto only serves to find the project when none is passed.
   */
  private static final Logger LOG = Logger.getInstance(FileDropHandler.class);
  private final Editor myEditor;

  public FileDropHandler(Editor editor) {
    myEditor = editor;
  }

  @Override
  public boolean canHandleDrop(DataFlavor[] transferFlavors) {
    return Arrays.asList(transferFlavors).contains(DataFlavor.javaFileListFlavor);
  }

  @Override
  public void handleDrop(Transferable t, Project project, EditorWindow editorWindow) {
    if (project == null && editorWindow != null) project = editorWindow.getManager().getProject();
    if (project == null && myEditor != null) project = myEditor.getProject();
    if (project == null) return;
    List<?> files;
    try {
      files = (List<?>)t.getTransferData(DataFlavor.javaFileListFlavor);
    }
    catch (Exception e) {
      LOG.warn("Cannot read dropped files", e);
      return;
    }
    for (Object file : files) {
      VirtualFile vFile = LocalFileSystem.getInstance().refreshAndFindFileByIoFile((File)file);
      if (vFile != null && !vFile.isDirectory()) FileEditorManager.getInstance(project).openFile(vFile, true);
    }
  }
}
