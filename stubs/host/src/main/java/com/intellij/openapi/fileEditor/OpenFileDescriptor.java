// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;

import javax.swing.text.JTextComponent;

/** A place in a file: navigating opens the file and puts the caret of its editor's text at the offset (none if negative). */
public class OpenFileDescriptor implements Navigatable {
  private final Project myProject;
  private final VirtualFile myFile;
  private final int myOffset;

  public OpenFileDescriptor(Project project, VirtualFile file, int offset) {
    myProject = project;
    myFile = file;
    myOffset = offset;
  }

  @Override
  public void navigate(boolean requestFocus) {
    for (FileEditor editor : FileEditorManager.getInstance(myProject).openFile(myFile, requestFocus)) {
      if (myOffset >= 0 && editor.getPreferredFocusedComponent() instanceof JTextComponent text) {
        text.setCaretPosition(Math.min(myOffset, text.getDocument().getLength()));
      }
    }
  }

  @Override
  public boolean canNavigate() {
    return myFile.isValid();
  }

  @Override
  public boolean canNavigateToSource() {
    return canNavigate();
  }
}
