// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.editor.actionSystem;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;

/** What an editor action does in an editor. */
public abstract class EditorActionHandler {
  public void execute(Editor editor, DataContext dataContext) {
    doExecute(editor, dataContext);
  }

  protected void doExecute(Editor editor, DataContext dataContext) {
  }
}
