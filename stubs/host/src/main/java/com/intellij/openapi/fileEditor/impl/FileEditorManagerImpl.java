// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.fileEditor.ex.FileEditorManagerEx;
import com.intellij.openapi.project.Project;

/** A file editor manager with split editor areas. */
public abstract class FileEditorManagerImpl extends FileEditorManagerEx {
  public abstract EditorsSplitters[] getAllSplitters();

  public abstract Project getProject();
}
