// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.fileEditor.impl.text;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorPolicy;
import com.intellij.openapi.fileEditor.FileEditorProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.stubhost.HostTextEditor;

/** The platform's text editor: any file whose type is not binary, edited through its document. */
public class TextEditorProvider implements FileEditorProvider {
  private static final TextEditorProvider INSTANCE = new TextEditorProvider();

  public static TextEditorProvider getInstance() {
    return INSTANCE;
  }

  public static boolean isTextFile(VirtualFile file) {
    return file.isValid() && !file.isDirectory() && !file.getFileType().isBinary();
  }

  @Override
  public boolean accept(Project project, VirtualFile file) {
    return isTextFile(file);
  }

  @Override
  public FileEditor createEditor(Project project, VirtualFile file) {
    return new HostTextEditor(project, file);
  }

  @Override
  public String getEditorTypeId() {
    return "text-editor";
  }

  @Override
  public FileEditorPolicy getPolicy() {
    return FileEditorPolicy.NONE;
  }
}
