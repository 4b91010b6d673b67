// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.fileEditor.ex;

import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;

/** The file editor manager's extended view; the host's one manager is it. */
public abstract class FileEditorManagerEx extends FileEditorManager {
  public static FileEditorManagerEx getInstance(Project project) {
    return (FileEditorManagerEx)FileEditorManager.getInstance(project);
  }
}
