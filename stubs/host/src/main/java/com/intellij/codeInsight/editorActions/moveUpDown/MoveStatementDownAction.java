// Stand-in for the IDE host, written from this project's calls.
package com.intellij.codeInsight.editorActions.moveUpDown;

import com.intellij.openapi.editor.actionSystem.EditorAction;

/** Swaps the caret's line with the line below it. */
public class MoveStatementDownAction extends EditorAction {
  public MoveStatementDownAction() {
    super(new MoveLineHandler(true));
  }
}
