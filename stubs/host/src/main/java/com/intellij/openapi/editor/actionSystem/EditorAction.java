// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.editor.actionSystem;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;

/** An action in the editor of the event's context, done by its handler. */
public abstract class EditorAction extends AnAction {
  private final EditorActionHandler myHandler;

  protected EditorAction(EditorActionHandler handler) {
    myHandler = handler;
  }

  public final EditorActionHandler getHandler() {
    return myHandler;
  }

  @Override
  public void update(AnActionEvent e) {
    e.getPresentation().setEnabled(e.getData(CommonDataKeys.EDITOR) != null);
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    if (editor != null) myHandler.execute(editor, e.getDataContext());
  }
}
